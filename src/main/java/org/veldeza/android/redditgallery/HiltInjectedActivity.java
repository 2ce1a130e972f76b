package org.veldeza.android.redditgallery;

import android.content.Context;

import androidx.lifecycle.m0_2;

public abstract class HiltInjectedActivity extends androidx.appcompat.app.c_2 implements pb.c_2 {
  private volatile dagger.hilt.android.internal.managers.a_2 componentManager;

  private final Object componentManagerLock = new Object();

  @Override
  public m0_2.b_2 m() {
    // Wraps the default view-model factory with the Hilt one, which here holds an empty map.
    return mb.a_2.a(this, super.m());
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((ActivityInjector) g()).injectBaseActivity((BaseActivity) pb.e_2.a(this));
    }
  }

  private void registerOnContextAvailableListener() {
    // Injection runs when the context becomes available, which is before onCreate, so fields are
    // ready early.
    N( new c.b_2() {
      @Override
      public void a(Context context) {
        inject();
      }
    });
  }

  protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
    return new dagger.hilt.android.internal.managers.a_2(this);
  }

  @Override
  public final Object g() {
    return getComponentManager().g();
  }

  /** Registers injection to run once a context is available. */
  HiltInjectedActivity() {
    super();
    // The listener has to be registered in the constructor, before any context becomes available,
    // or injection would never run.
    registerOnContextAvailableListener();
  }

  private boolean injected = false;

  /** Returns the component manager, creating it on first use. */
  public final dagger.hilt.android.internal.managers.a_2 getComponentManager() {
    // Double-checked lazy creation; volatile publishes the manager safely to other threads.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }
}
