/*
 * Service base that injects itself in onCreate(). A ServiceComponentManager, made on first use
 * under double-checked locking, supplies the component, and inject() runs once per instance.
 */
package org.veldeza.android.redditgallery;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltInjectedService extends Service implements GeneratedComponentManager {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  HiltInjectedService() {
  }

  /**
   * The flag is set before the cast, and the cast to DownloadService applies to every subclass; a
   * subclass of another type fails with ClassCastException on the first call.
   */
  protected void inject() {
    if (!injected) {
      injected = true;
      ((ServiceInjector) generatedComponent()).injectDownloadService((DownloadService) UnsafeCasts.unsafeCast(this));
    }
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  private boolean injected = false;

  public final ServiceComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
