/*
 * Adds once-only Hilt injection and context wrapping on top of BaseFragment. On attach it wraps
 * the host context, then reads its component through this instance as a GeneratedComponentManager
 * and injects it as an ImageViewFragment via FragmentInjector. It keeps its own private wrapper,
 * flag and injected marker, separate from any fields in its superclasses, and takes the component
 * from the inherited generatedComponent() instead of owning one.
 */
package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltPreferenceBaseFragment extends BaseFragment {
  private android.content.ContextWrapper contextWrapper;

  private boolean injected = false;
  private boolean disableGetContextFix;

  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * Overrides the superclass hook. All three casts are checked, so this instance must implement
   * GeneratedComponentManager and be an ImageViewFragment, and its component must implement
   * FragmentInjector, or ClassCastException is thrown.
   */
  @Override
  protected void injectIfNeeded() {
    if (!injected) {
      // Flipped before the inject call, so a thrown injection is not retried.
      injected = true;
      ((org.veldeza.android.redditgallery.fragments.FragmentInjector) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectImageView((org.veldeza.android.redditgallery.fragments.ImageViewFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Once a wrapper exists, attaching to a different activity throws IllegalStateException.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    injectIfNeeded();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Same steps without the host check; both are guarded, so running them twice does nothing.
    ensureContextWrapper();
    injectIfNeeded();
  }

  /**
   * A null super context gives null unless disableGetContextFix was recorded true when the wrapper
   * was built; in that case the earlier wrapper is returned.
   */
  @Override
  public Context getContext() {
    // Null only before any wrapper exists and while super.getContext() is null.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater local = super.onGetLayoutInflater(savedInstanceState);
    // Wraps the superclass inflater's context freshly on each call, independent of contextWrapper.
    return local.cloneInContext(FragmentComponentManager.createContextWrapper(local, this));
  }
}
