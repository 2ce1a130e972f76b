/*
 * Connects a DialogFragment subclass to Hilt. On attach it wraps the host context and then, once
 * per instance, has its component inject fields into the instance viewed as a SortDialogFragment.
 * generatedComponent() comes from a FragmentComponentManager that is built on first request and
 * reused for every later call. getContext() and onGetLayoutInflater() hand out wrapped contexts,
 * and view models are created through Hilt's fragment factory. contextWrapper and
 * disableGetContextFix are written together at most once, and injected only ever changes from
 * false to true.
 */
package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltBaseFragment2 extends DialogFragment implements GeneratedComponentManager {
    private ContextWrapper contextWrapper;
    private boolean disableGetContextFix;
    /**
     * volatile, so a thread that sees a non-null value at the unlocked first check also sees a
     * fully built manager.
     */
    private volatile FragmentComponentManager componentManager;
    /**
     * Monitor for the slow path of getComponentManager; it is final, so every thread locks the
     * same object.
     */
    private final Object componentLock = new Object();

    private boolean injected = false;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    HiltBaseFragment2() {
    }

    private void ensureContextWrapper() {
        // The body runs at most once per instance because contextWrapper is never cleared; a
        // detach and reattach keeps the first wrapper and the first flag value.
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

    /**
     * Overridable hook; getComponentManager calls it at most once, while holding componentLock.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    // Field injection runs only once, on the first attach.
    protected void injectIfNeeded() {
        // Both casts are checked at runtime: the component must implement
        // SortDialogFragmentInjector and this instance must be a SortDialogFragment, or a
        // ClassCastException is thrown.
        if (!injected) {
            // Set before the inject call, so if injection throws, later attaches skip it instead
            // of retrying.
            injected = true;
            ((SortDialogFragmentInjector) generatedComponent())
                    .injectSortDialog((SortDialogFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // On the first attach contextWrapper is null and the check passes. Example: first attached
        // to activity A, the wrapper belongs to A; a later onAttach with activity B throws
        // IllegalStateException, while reattaching to A passes.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        // The wrapper is built first, then injection runs; if the other onAttach overload repeats
        // either step, the null and injected guards make it a no-op.
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        // Same two steps as the Activity overload, but without the host check.
        super.onAttach(context);
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // DefaultViewModelFactories receives this fragment together with the superclass factory
        // and builds the factory used for this fragment's view models.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Before any attach the flag is still false, so a null super context yields null. After the
     * wrapper exists, a null super context yields null when the flag was recorded false, and the
     * old wrapper only when it was recorded true.
     */
    @Override
    public Context getContext() {
        // Returns the wrapper once built, even if super.getContext() later becomes null.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        // Reached when the super context is non-null, or when the flag is true, which means the
        // wrapper already exists.
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater local = super.onGetLayoutInflater(savedInstanceState);
        // Builds a fresh wrapper around the inflater itself, not the cached contextWrapper, on
        // every call, and clones the inflater with it so the views it inflates see a
        // fragment-aware context.
        return local.cloneInContext(FragmentComponentManager.createContextWrapper(local, this));
    }
}
