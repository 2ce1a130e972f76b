/*
 * Attaches a DialogFragment subclass to Hilt. On the first attach, the MediaPrefDialogInjector
 * taken from this fragment's component fills the fields of the instance, cast to MediaPrefDialog.
 * The component comes from a FragmentComponentManager created on demand behind a double-checked
 * lock. The host context is wrapped before injection and reused by getContext(). Inflated views
 * get a separately wrapped inflater, and view models come through Hilt's fragment factory.
 */
package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltComponentFragment extends DialogFragment implements GeneratedComponentManager {
  /**
   * volatile lets the unlocked null check in getComponentManager safely observe a manager
   * published by another thread.
   */
  private volatile FragmentComponentManager componentManager;
  private final Object componentLock = new Object();

  private android.content.ContextWrapper contextWrapper;

  private boolean injected = false;
  private boolean disableGetContextFix;

  /**
   * Package-private: subclasses must live in this package.
   */
  HiltComponentFragment() {
  }

  /**
   * Builds at most one wrapper per instance; disableGetContextFix is recorded at that same moment.
   */
  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * The first caller creates the manager under componentLock; the second null check stops two
   * racing threads from each creating one.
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
   * Overridable hook, called at most once per instance, with componentLock held.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  protected void injectIfNeeded() {
    // The flag flips before injecting, so an exception during injection is not retried. The casts
    // throw ClassCastException unless the component implements MediaPrefDialogInjector and this
    // instance is a MediaPrefDialog.
    if (!injected) {
      injected = true;
      ((org.veldeza.android.redditgallery.fragments.MediaPrefDialogInjector) generatedComponent()).injectMediaPrefDialog((org.veldeza.android.redditgallery.fragments.MediaPrefDialog) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws IllegalStateException when a wrapper already exists whose activity differs from the
    // one now attaching; a first attach always passes.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    injectIfNeeded();
  }

  @Override
  public void onAttach(Context context) {
    // No host check in this overload; rerunning the wrapper and inject steps does nothing once
    // they have happened.
    super.onAttach(context);
    ensureContextWrapper();
    injectIfNeeded();
  }

  /**
   * With a null super context this returns null whenever disableGetContextFix is false, which
   * includes every call before the wrapper is built. A wrapper built earlier is returned in that
   * case only when the flag was recorded true.
   */
  @Override
  public Context getContext() {
    // Gives null only while no wrapper exists and super.getContext() is null.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater local = super.onGetLayoutInflater(savedInstanceState);
    // Wraps the superclass inflater's own context, not the cached wrapper, anew on each call, so
    // views inflated by this fragment resolve through a fragment-aware context.
    return local.cloneInContext(FragmentComponentManager.createContextWrapper(local, this));
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory is handed to DefaultViewModelFactories together with this fragment to
    // form the view model factory.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
