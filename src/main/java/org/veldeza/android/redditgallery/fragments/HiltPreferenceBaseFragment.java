package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import jb.a_2;

/**
 * Same once-only context wrapping and injection, layered on BaseFragment, which declares
 * injectIfNeeded.
 */
public abstract class HiltPreferenceBaseFragment extends BaseFragment {
  private android.content.ContextWrapper contextWrapper;

  private boolean injected = false;
  private boolean hasHiltContext;

  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = dagger.hilt.android.internal.managers.f_2.b(super.M(), this);
      hasHiltContext = a_2.a(super.M());
    }
  }

  @Override
  protected void injectIfNeeded() {
    if (!injected) {
      // The flag is set first, so a throwing inject() is never retried.
      injected = true;
      ((org.veldeza.android.redditgallery.fragments.FragmentInjector) ((pb.c_2) pb.e_2.a(this)).g()).inject((org.veldeza.android.redditgallery.fragments.ImageViewFragment) pb.e_2.a(this));
    }
  }

  @Override
  public void K0(Activity activity) {
    super.K0(activity);
    // A second attach is allowed only if the existing wrapper still refers to this activity.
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
    // Null only before any wrapper exists and while super.M() is null.
    if (super.M() == null && !hasHiltContext) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public LayoutInflater X0(Bundle savedInstanceState) {
    LayoutInflater local = super.X0(savedInstanceState);
    // The clone carries the wrapped context into every view this fragment inflates.
    return local.cloneInContext(dagger.hilt.android.internal.managers.f_2.c(local, this));
  }
}
