package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.m0_2;

import jb.a_2;

import pb.c_2;

/**
 * Once-only wrapping and field injection for a sort dialog fragment.
 */
public abstract class HiltBaseFragment2 extends androidx.fragment.app.e_2 implements c_2 {
    private ContextWrapper contextWrapper;
    private boolean hasHiltContext;
    private volatile dagger.hilt.android.internal.managers.f_2 componentManager;
    private final Object componentLock = new Object();

    private boolean injected = false;

    HiltBaseFragment2() {
    }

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
        // Volatile fast-path read; the lock is taken only until the first manager exists.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.f_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.f_2(this);
    }

    @Override
    public final Object g() {
        return getComponentManager().g();
    }

    // Field injection runs only once, on the first attach.
    protected void injectIfNeeded() {
        if (!injected) {
            // Flag before call: injection is attempted at most once per instance.
            injected = true;
            ((SortDialogFragmentInjector) g())
                    .injectSortDialogFragment((SortDialogFragment) pb.e_2.a(this));
        }
    }

    @Override
    public void K0(Activity activity) {
        super.K0(activity);

        // The wrapper stays tied to the activity it was made for; a different activity fails here.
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
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public m0_2.b_2 m() {
        return mb.a_2.b(this, super.m());
    }

    @Override
    public Context M() {
        // Returns the wrapper once built, even if super.M() later becomes null.
        if (super.M() == null && !hasHiltContext) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public LayoutInflater X0(Bundle savedInstanceState) {
        LayoutInflater local = super.X0(savedInstanceState);
        // Inflated views receive the wrapped context through the cloned inflater.
        return local.cloneInContext(dagger.hilt.android.internal.managers.f_2.c(local, this));
    }
}
