package org.veldeza.android.redditgallery;

import android.app.Application;

public abstract class HiltInjectedApplication extends Application implements pb.c_2 {
  /**
   * The component is built lazily on first g(); the module wraps this Application instance.
   */
  private final dagger.hilt.android.internal.managers.d_2 componentManager = new dagger.hilt.android.internal.managers.d_2(new dagger.hilt.android.internal.managers.e_2() {
    @Override
    public Object get() {
      return DaggerAppComponent.builder().applicationModule(new nb.a_2(HiltInjectedApplication.this)).build();
    }
  });

  @Override
  public final Object g() {
    return getComponentManager().g();
  }

  public final dagger.hilt.android.internal.managers.d_2 getComponentManager() {
    return componentManager;
  }

  protected void inject() {
    // Guarded so the component injects the App only once.
    if (!injected) {
      injected = true;
      ((ApplicationComponent) g()).injectApp((App) pb.e_2.a(this));
    }
  }

  private boolean injected = false;

  @Override
  public void onCreate() {
    // Inject before super.onCreate() so dependencies exist during application startup.
    inject();
    super.onCreate();
  }
}
