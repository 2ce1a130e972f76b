/*
 * Base DialogFragment that gives a fragment injection through a generated component. On attach it
 * first builds a context wrapper around the host context and reads the get-context-fix flag, then
 * injects once by casting the generated component to FragmentComponentInjector and itself to
 * AboutSubredditDialog. The component manager is built lazily behind a lock and is shared by
 * generatedComponent and injection. getContext and the layout inflater hand out the wrapped
 * context, and the default ViewModel factory is routed through Hilt's fragment factory.
 */
package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.internal.Preconditions;

import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltBaseFragment extends DialogFragment implements GeneratedComponentManager {
    private ContextWrapper contextWrapper;

    private boolean disableGetContextFix;

    private volatile FragmentComponentManager componentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;

    /**
     * Package-private constructor, so only classes in this package can subclass it.
     */
    HiltBaseFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // On the first attach the wrapper is null and the check passes; a later attach to a
        // different activity than the wrapped one throws IllegalStateException.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public Context getContext() {
        // Returns null before attach, unless the get-context fix is disabled.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        } else {
            ensureContextWrapper();
            return contextWrapper;
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater superInflater = super.onGetLayoutInflater(savedInstanceState);
        // The cloned inflater uses a wrapped context, so views inflated through it see the
        // fragment's component rather than the bare host context.
        return superInflater.cloneInContext(FragmentComponentManager.createContextWrapper(superInflater, this));
    }

    /**
     * Double-checked locking: the volatile field lets the lock-free first read see a fully built
     * manager, and the second null check inside the lock stops two threads from each creating one.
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

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    // GeneratedComponentManager
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    private void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // The flag is read from the same base context and only when the wrapper is first
            // built, so it stays fixed for the fragment's lifetime.
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    protected void injectIfNeeded() {
        if (!injected) {
            // The flag is set before injecting, so a second onAttach call for the same attach,
            // such as both overloads running, does not inject again.
            injected = true;
            ((FragmentComponentInjector) generatedComponent()).injectAboutSubredditDialog((AboutSubredditDialog) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory is passed in as the fallback that the Hilt factory wraps.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
