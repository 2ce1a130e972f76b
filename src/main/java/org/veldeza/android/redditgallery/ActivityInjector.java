package org.veldeza.android.redditgallery;

/**
 * Implemented by the activity scope; HiltInjectedActivity injects every other BaseActivity
 * through it.
 */
public interface ActivityInjector {
  /**
   * Must run before any of BaseActivity's lateinit fields is read, or that read throws.
   */
  public void injectBaseActivity(BaseActivity baseActivity);
}
