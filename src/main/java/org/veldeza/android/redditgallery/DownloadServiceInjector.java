/*
 * Declares the single method a scope offers for filling a DownloadService's fields.
 */
package org.veldeza.android.redditgallery;

public interface DownloadServiceInjector {
  public void injectDownloadService(DownloadService downloadService);
}
