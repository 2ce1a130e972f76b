/*
 * Static helper that stores the shared MediaDownloader in a DownloadService's field when the
 * service scope injects it.
 */
package org.veldeza.android.redditgallery;

import app.download.MediaDownloader;

public final class DownloadServiceInjections {
  public static void injectMediaDownloader(DownloadService instance,
      MediaDownloader mediaDownloader) {
    instance.mediaDownloader = mediaDownloader;
  }
}
