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
 * Base class that attaches a wrapped context and runs field injection once per instance.
 */
public abstract class HiltFragment extends Fragment implements c_2 {
    private ContextWrapper contextWrapper;
    /**
     * Set when the wrapper is built; lets M() keep returning the wrapper after super.M() becomes
     * null.
     */
    private boolean hasHiltContext;
    private volatile dagger.hilt.android.internal.managers.f_2 componentManager;
    private final Object componentLock = new Object();

    private boolean injected = false;

    HiltFragment() {
    }

    @Override
    public final Object g() {
        return getComponentManager().g();
    }

    /**
     * Overridable so a subclass can supply its own manager; getComponentManager() calls it at most
     * once.
     */
    protected dagger.hilt.android.internal.managers.f_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.f_2(this);
    }

    /**
     * Builds the wrapper only once. Later attaches reuse it, so it stays bound to the first
     * context.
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
        // First read without the lock; componentManager is volatile so a fully built manager is
        // seen here.
        if (componentManager == null) {
            synchronized (componentLock) {
                // Checked again under the lock so two threads never both create a manager.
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
            // Set before injecting, so an exception inside the injector still prevents a second
            // attempt.
            injected = true;
            ((SettingsFragmentInjector) g())
                    .injectBaseFragment((BaseFragment) pb.e_2.a(this));
        }
    }

    @Override
    public void K0(Activity activity) {
        super.K0(activity);

        // Runs before ensureContextWrapper. On a re-attach the old wrapper must belong to this
        // same activity, or the call fails with the message.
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
        // Both attach overrides call these steps; the guards make the repeat harmless.
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public m0_2.b_2 m() {
        return mb.a_2.b(this, super.m());
    }

    @Override
    public Context M() {
        // Returns null only when there is no base context and no wrapper was ever built; otherwise
        // the wrapper is created if needed and returned.
        if (super.M() == null && !hasHiltContext) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public LayoutInflater X0(Bundle savedInstanceState) {
        LayoutInflater local = super.X0(savedInstanceState);
        // The inflater is cloned so inflated views see the wrapped context.
        return local.cloneInContext(dagger.hilt.android.internal.managers.f_2.c(local, this));
    }
}
