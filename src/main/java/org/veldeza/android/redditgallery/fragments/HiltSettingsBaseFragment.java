/*
 * Puts SettingsMainFragment injection on top of SettingsBaseFragment. On attach it wraps the host
 * context, then obtains the component through this instance as a GeneratedComponentManager and
 * calls injectSettingsMain once. It owns no component manager and depends on one inherited from
 * its superclasses. Its wrapper, flag and injected marker are private to this level, so they are
 * independent of same-named fields elsewhere in the hierarchy.
 */
package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Once-only wrapping and injection on top of SettingsBaseFragment, which declares
 * injectIfNeeded.
 */
public abstract class HiltSettingsBaseFragment extends SettingsBaseFragment {
    private ContextWrapper contextWrapper;
    private boolean disableGetContextFix;

    private boolean injected = false;

    private void ensureContextWrapper() {
        // contextWrapper is never cleared, so only the first call builds the wrapper and records
        // the flag.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * All casts are checked at runtime: this instance must implement GeneratedComponentManager and
     * be a SettingsMainFragment, and the component must implement SettingsMainFragmentInjector, or
     * ClassCastException is thrown.
     */
    @Override
    protected void injectIfNeeded() {
        if (!injected) {
            // Marked first, so a failing injection is not repeated on a later attach.
            injected = true;
            ((SettingsMainFragmentInjector) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this))
                    .generatedComponent()).injectSettingsMain((SettingsMainFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An existing wrapper tied to another activity fails the check with IllegalStateException;
        // with no wrapper it passes.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        // The wrapper and flag are recorded before injection; both calls return immediately if
        // already done.
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same guarded steps, without the host check.
        ensureContextWrapper();
        injectIfNeeded();
    }

    /**
     * Null is returned for a null super context unless disableGetContextFix was recorded true, in
     * which case the wrapper built earlier is handed back.
     */
    @Override
    public Context getContext() {
        // Null only when no wrapper was built and super.getContext() is null.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater local = super.onGetLayoutInflater(savedInstanceState);
        // A fresh wrapper of the superclass inflater's context is made per call, separate from
        // contextWrapper.
        return local.cloneInContext(FragmentComponentManager.createContextWrapper(local, this));
    }
}
