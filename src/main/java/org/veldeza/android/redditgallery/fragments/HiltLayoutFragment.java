package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.m0_2;

import jb.a_2;

import pb.c_2;

/**
 * Same once-only wrapping and injection, with an optional layout id passed to the superclass.
 */
public abstract class HiltLayoutFragment extends Fragment implements c_2 {
    private ContextWrapper contextWrapper;
    private boolean hasHiltContext;
    private volatile dagger.hilt.android.internal.managers.f_2 componentManager;
    private final Object componentLock = new Object();

    private boolean injected = false;

    /**
     * The layout id goes straight to the superclass constructor; no other field depends on it.
     */
    HiltLayoutFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    HiltLayoutFragment() {
    }

    @Override
    public final Object g() {
        return getComponentManager().g();
    }

    /**
     * Called only from getComponentManager(), under componentLock, at most once per instance.
     */
    protected dagger.hilt.android.internal.managers.f_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.f_2(this);
    }

    /**
     * Later calls keep the first wrapper, so it never rebinds to a new context.
     */
    private void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = dagger.hilt.android.internal.managers.f_2.b(super.M(), this);
            hasHiltContext = a_2.a(super.M());
        }
    }

    /**
     * Lazily creates the component manager, guarded by double-checked locking.
     */
    public final dagger.hilt.android.internal.managers.f_2 getComponentManager() {
        // Fast path without locking once the volatile field is set.
        if (componentManager == null) {
            synchronized (componentLock) {
                // Second check under the lock avoids building two managers when threads race.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    // Field injection runs only once, on the first attach.
    protected void injectIfNeeded() {
        if (!injected) {
            // Marked before the call, so a failing injection is not repeated on a later attach.
            injected = true;
            ((MarkdownViewerFragmentInjector) g())
                    .injectMarkdownViewerFragment((MarkdownViewerFragment) pb.e_2.a(this));
        }
    }

    @Override
    public void K0(Activity activity) {
        super.K0(activity);

        // The wrapper must stay tied to the activity it was created for; a retained fragment
        // attached elsewhere fails here.
        pb.d_2.c(
                contextWrapper == null
                        || dagger.hilt.android.internal.managers.f_2.d(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public void L0(Context context) {
        super.L0(context);
        // Idempotent steps, so running them from both attach paths does no harm.
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public m0_2.b_2 m() {
        return mb.a_2.b(this, super.m());
    }

    @Override
    public Context M() {
        // After the first wrapper is built, this keeps returning it even when super.M() is null.
        if (super.M() == null && !hasHiltContext) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public LayoutInflater X0(Bundle savedInstanceState) {
        LayoutInflater local = super.X0(savedInstanceState);
        // The cloned inflater uses the wrapped context instead of the original one.
        return local.cloneInContext(dagger.hilt.android.internal.managers.f_2.c(local, this));
    }
}
