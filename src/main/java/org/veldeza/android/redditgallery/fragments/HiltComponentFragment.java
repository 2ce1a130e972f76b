package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.m0_2;

import jb.a_2;

/**
 * Once-only context wrapping and field injection for a dialog-style fragment.
 */
public abstract class HiltComponentFragment extends androidx.fragment.app.e_2 implements pb.c_2 {
  private volatile dagger.hilt.android.internal.managers.f_2 componentManager;
  private final Object componentLock = new Object();

  private android.content.ContextWrapper contextWrapper;

  private boolean injected = false;
  private boolean hasHiltContext;

  HiltComponentFragment() {
  }

  /**
   * Builds at most one wrapper per instance; hasHiltContext is recorded at that same moment.
   */
  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = dagger.hilt.android.internal.managers.f_2.b(super.M(), this);
      hasHiltContext = a_2.a(super.M());
    }
  }

  /**
   * Double-checked lazy creation; the volatile field makes the unlocked read valid.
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
      // Flag first, so injection happens at most once even if it throws.
      injected = true;
      ((org.veldeza.android.redditgallery.fragments.MediaPrefDialogInjector) g()).injectMediaPrefDialog((org.veldeza.android.redditgallery.fragments.MediaPrefDialog) pb.e_2.a(this));
    }
  }

  @Override
  public void K0(Activity activity) {
    super.K0(activity);
    // Checked before the wrapper is built; a later attach to a different activity fails here.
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
    // Gives null only while no wrapper exists and super.M() is null.
    if (super.M() == null && !hasHiltContext) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public LayoutInflater X0(Bundle savedInstanceState) {
    LayoutInflater local = super.X0(savedInstanceState);
    // Views inflated by this fragment get the wrapped context.
    return local.cloneInContext(dagger.hilt.android.internal.managers.f_2.c(local, this));
  }

  @Override
  public m0_2.b_2 m() {
    return mb.a_2.b(this, super.m());
  }
}
