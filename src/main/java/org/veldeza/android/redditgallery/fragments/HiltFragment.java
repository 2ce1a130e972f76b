/*
 * Gives an androidx Fragment subclass Hilt field injection. At attach time the host context is
 * wrapped, and then, a single time, the component cast to SettingsFragmentInjector injects into
 * the instance cast to BaseFragment. The component is supplied by a FragmentComponentManager made
 * lazily and kept for the life of the instance. getContext() and the layout inflater expose
 * wrapped contexts, and view models go through Hilt's fragment factory.
 */
package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltFragment extends Fragment implements GeneratedComponentManager {
    private ContextWrapper contextWrapper;
    /**
     * Set when the wrapper is built; lets getContext() keep returning the wrapper after
     * super.getContext() becomes null.
     */
    private boolean disableGetContextFix;
    /**
     * volatile, so the unsynchronized first check in getComponentManager cannot see a partly
     * constructed manager.
     */
    private volatile FragmentComponentManager componentManager;
    /**
     * Shared monitor for creating componentManager; never reassigned.
     */
    private final Object componentLock = new Object();

    private boolean injected = false;

    /**
     * Package-private constructor: only same-package classes can subclass.
     */
    HiltFragment() {
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /**
     * Overridable; getComponentManager invokes it at most once, under componentLock.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    private void ensureContextWrapper() {
        // contextWrapper is never reset, so this block runs once per instance and fixes both the
        // wrapper and the flag from the first context seen.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Lazily creates the component manager, guarded by double-checked locking.
     */
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    // Field injection runs only once, on the first attach.
    protected void injectIfNeeded() {
        // The casts are checked: a component that does not implement SettingsFragmentInjector, or
        // an instance that is not a BaseFragment, throws ClassCastException.
        if (!injected) {
            // Marked before injecting, so a failed injection is not attempted again on a later
            // attach.
            injected = true;
            ((SettingsFragmentInjector) generatedComponent())
                    .injectFragmentBase((BaseFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Passes on a first attach, when no wrapper exists; afterwards the wrapper's activity must
        // be the same object as the attaching one, or IllegalStateException is thrown.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        // Order matters for the flag: the wrapper and flag are recorded before injection runs;
        // both calls are no-ops if the Context overload already did them.
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        // Repeats the wrapper and inject steps without the host check; their guards keep a second
        // pass harmless.
        super.onAttach(context);
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Lets DefaultViewModelFactories build this fragment's view model factory from the
        // fragment and the superclass default.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Returns null for a null super context unless disableGetContextFix was recorded true; the
     * flag starts false, so before the first wrapper the answer is always null. Example: attached,
     * then detached with the flag false, gives null; with the flag true, gives the old wrapper.
     */
    @Override
    public Context getContext() {
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater local = super.onGetLayoutInflater(savedInstanceState);
        // Each call wraps the superclass inflater's context anew and clones the inflater around
        // it, independently of contextWrapper.
        return local.cloneInContext(FragmentComponentManager.createContextWrapper(local, this));
    }
}
