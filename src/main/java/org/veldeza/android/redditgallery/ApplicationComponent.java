package org.veldeza.android.redditgallery;

/**
 * Implemented by the singleton scope so that HiltInjectedApplication can inject the App.
 */
public interface ApplicationComponent {
  /**
   * The App lives as long as the process, so what is injected here does too.
   */
  public void injectApp(App app);
}
