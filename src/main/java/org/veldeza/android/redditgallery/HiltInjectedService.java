package org.veldeza.android.redditgallery;

import android.app.Service;

/**
 * Service base class that injects in onCreate before any subclass code runs.
 */
public abstract class HiltInjectedService extends Service implements pb.c_2 {
  private volatile dagger.hilt.android.internal.managers.g_2 componentManager;

  private final Object componentManagerLock = new Object();

  HiltInjectedService() {
  }

  protected void inject() {
    // The guard makes injection run at most once per instance, even if inject() is called again.
    if (!injected) {
      injected = true;
      ((ServiceInjector) g()).injectAlbumDownload((AlbumDownloadService) pb.e_2.a(this));
    }
  }

  protected dagger.hilt.android.internal.managers.g_2 createComponentManager() {
    return new dagger.hilt.android.internal.managers.g_2(this);
  }

  @Override
  public final Object g() {
    return getComponentManager().g();
  }

  private boolean injected = false;

  /**
   * Double-checked locking; the volatile field makes the lazily created manager visible across
   * threads.
   */
  public final dagger.hilt.android.internal.managers.g_2 getComponentManager() {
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
    // Injection must come before super.onCreate() so that fields are set before subclass setup
    // reads them.
    inject();
    super.onCreate();
  }
}
