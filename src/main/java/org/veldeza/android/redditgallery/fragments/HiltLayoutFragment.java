/*
 * Provides Hilt field injection for a Fragment subclass that may be built with a layout resource
 * id. On attach the host context is wrapped once, then the component, cast to
 * MarkdownViewerFragmentInjector, injects the instance as a MarkdownViewerFragment exactly once.
 * The component is created lazily by a FragmentComponentManager under a double-checked lock.
 * Wrapped contexts are exposed through getContext() and the layout inflater, and view models are
 * built through Hilt's fragment factory.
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

public abstract class HiltLayoutFragment extends Fragment implements GeneratedComponentManager {
    private ContextWrapper contextWrapper;
    private boolean disableGetContextFix;
    /**
     * volatile so the double-checked lock in getComponentManager publishes the manager correctly
     * across threads.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();

    private boolean injected = false;

    /**
     * Passes the layout id to Fragment, whose default onCreateView inflates that layout.
     */
    HiltLayoutFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Without a layout id, Fragment's default onCreateView gives no view, so a subclass supplies
     * its own.
     */
    HiltLayoutFragment() {
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /**
     * Overridable; getComponentManager calls it at most once, under componentLock.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    private void ensureContextWrapper() {
        // Only the first call does anything; the wrapper and the flag are captured together from
        // the context present then.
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
        // Both casts are checked at runtime, so the component must implement
        // MarkdownViewerFragmentInjector and this must be a MarkdownViewerFragment, or
        // ClassCastException is thrown.
        if (!injected) {
            // Set first, so an injection that throws is not repeated on a later attach.
            injected = true;
            ((MarkdownViewerFragmentInjector) generatedComponent())
                    .injectMarkdownViewer((MarkdownViewerFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rejects with IllegalStateException an attach to a different activity once a wrapper
        // exists; the first attach always passes.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        // The wrapper and flag are recorded first, then injection runs; if these already ran, both
        // calls return at once.
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        // The host check is done only in the Activity overload; the guarded steps here are no-ops
        // if already done.
        super.onAttach(context);
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // DefaultViewModelFactories combines this fragment with the superclass factory to form the
        // factory used for its view models.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * The return stays null for a null super context while disableGetContextFix is false,
     * including before any wrapper exists. Only a flag recorded true lets an earlier wrapper be
     * returned after the super context turns null.
     */
    @Override
    public Context getContext() {
        // After the first wrapper is built, this keeps returning it even when super.getContext() is
        // null.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        // Builds the wrapper on first use when the super context is available.
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater local = super.onGetLayoutInflater(savedInstanceState);
        // A new wrapper around the superclass inflater's context is made per call; the cached
        // contextWrapper is not used here.
        return local.cloneInContext(FragmentComponentManager.createContextWrapper(local, this));
    }
}
