/*
 * Wires a PreferenceFragmentCompat subclass into Hilt. On attach it wraps the host context, then
 * the component, cast to ComponentInjector, injects the instance as a SettingsBaseFragment, once
 * per instance. The component is produced lazily by a FragmentComponentManager guarded by
 * double-checked locking. getContext() and the layout inflater hand out wrapped contexts, and view
 * models are created through Hilt's fragment factory.
 */
package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceFragmentCompat;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltPreferenceFragment extends PreferenceFragmentCompat implements GeneratedComponentManager {
  /**
   * volatile makes the unlocked read in getComponentManager safe for double-checked locking.
   */
  private volatile FragmentComponentManager componentManager;
  private final Object componentLock = new Object();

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
   * Only the first caller to find it null under componentLock creates the manager; the inner check
   * stops a racing second creation.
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
   * Overridable; called at most once per instance, under componentLock.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  protected void injectIfNeeded() {
    // The casts throw ClassCastException unless the component implements ComponentInjector and
    // this instance is a SettingsBaseFragment.
    if (!injected) {
      // Set before injecting, so an exception during injection leaves it true and is not retried.
      injected = true;
      ((org.veldeza.android.redditgallery.fragments.ComponentInjector) generatedComponent()).injectSettingsSubFragment((org.veldeza.android.redditgallery.fragments.SettingsBaseFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws IllegalStateException if a wrapper exists for a different activity; a first attach
    // always passes.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    injectIfNeeded();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host check is skipped here; the guarded wrapper and inject steps are no-ops after the
    // first run.
    ensureContextWrapper();
    injectIfNeeded();
  }

  /**
   * For a null super context this returns null while disableGetContextFix is false, which is
   * always the case before the wrapper is built; only a flag recorded true returns the old
   * wrapper.
   */
  @Override
  public Context getContext() {
    // A wrapper that already exists is returned even once super.getContext() is null.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater local = super.onGetLayoutInflater(savedInstanceState);
    // Each call clones the superclass inflater around a new wrapper of that inflater's context.
    return local.cloneInContext(FragmentComponentManager.createContextWrapper(local, this));
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // DefaultViewModelFactories builds this fragment's view model factory from the fragment and
    // the superclass default.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
