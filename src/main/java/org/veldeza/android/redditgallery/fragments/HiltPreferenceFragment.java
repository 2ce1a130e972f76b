package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.m0_2;

import jb.a_2;

/**
 * Once-only context wrapping and field injection for a preference-screen fragment.
 */
public abstract class HiltPreferenceFragment extends androidx.preference.i_2 implements pb.c_2 {
  private volatile dagger.hilt.android.internal.managers.f_2 componentManager;
  private final Object componentLock = new Object();

  private android.content.ContextWrapper contextWrapper;

  private boolean injected = false;
  private boolean hasHiltContext;

  /**
   * The first context seen is kept; a later one never replaces it.
   */
  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = dagger.hilt.android.internal.managers.f_2.b(super.M(), this);
      hasHiltContext = a_2.a(super.M());
    }
  }

  /**
   * Lazy and thread-safe: the volatile read skips the lock, and the locked recheck stops duplicate
   * creation.
   */
  public final dagger.hilt.android.internal.managers.f_2 getComponentManager() {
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

  protected void injectIfNeeded() {
    if (!injected) {
      // Setting the flag before the call keeps injection to a single attempt.
      injected = true;
      ((org.veldeza.android.redditgallery.fragments.ComponentInjector) g()).injectBasePreferenceFragment((org.veldeza.android.redditgallery.fragments.BasePreferenceFragment) pb.e_2.a(this));
    }
  }

  @Override
  public void K0(Activity activity) {
    super.K0(activity);
    // Fails if the fragment is attached again to an activity other than the one its wrapper holds.
    pb.d_2.c(contextWrapper == null || dagger.hilt.android.internal.managers.f_2.d(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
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
  public Context M() {
    // A wrapper that already exists is returned even once super.M() is null.
    if (super.M() == null && !hasHiltContext) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public LayoutInflater X0(Bundle savedInstanceState) {
    LayoutInflater local = super.X0(savedInstanceState);
    // The inflater clone is bound to the wrapped context.
    return local.cloneInContext(dagger.hilt.android.internal.managers.f_2.c(local, this));
  }

  @Override
  public m0_2.b_2 m() {
    return mb.a_2.b(this, super.m());
  }
}
