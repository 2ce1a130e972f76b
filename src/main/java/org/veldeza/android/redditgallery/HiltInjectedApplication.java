/*
 * Application base that builds the singleton scope through DaggerAppComponent, wrapping this
 * application in the context module, and injects itself in onCreate(). The injected flag limits
 * injection to the first inject() call.
 */
package org.veldeza.android.redditgallery;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltInjectedApplication extends Application implements GeneratedComponentManager {
  /**
   * The component is built lazily on first generatedComponent(); the module wraps this Application
   * instance.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerAppComponent.builder().applicationContextModule(new ApplicationContextModule(HiltInjectedApplication.this)).build();
    }
  });

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public final ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  /**
   * With the scope that DaggerAppComponent builds, injectApp sets nothing, so the visible effect
   * of this call is that generatedComponent() creates the singleton scope before super.onCreate()
   * runs.
   */
  protected void inject() {
    if (!injected) {
      injected = true;
      ((ApplicationComponent) generatedComponent()).injectApp((App) UnsafeCasts.unsafeCast(this));
    }
  }

  private boolean injected = false;

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
