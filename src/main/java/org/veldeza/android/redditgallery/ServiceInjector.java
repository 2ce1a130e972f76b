package org.veldeza.android.redditgallery;

/**
 * Implemented by the service scope; HiltInjectedService injects DownloadService through it.
 */
public interface ServiceInjector {
  /**
   * Fills the injected fields of the given service from this service scope.
   */
  public void injectDownloadService(DownloadService downloadService);
}
