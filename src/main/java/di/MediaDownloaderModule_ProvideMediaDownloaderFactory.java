/*
 * Builds a MediaDownloader on the given OkHttpClient and Context; BaseActivity receives it through
 * BaseActivityInjections.
 */
package di;

import android.content.Context;

import app.download.MediaDownloader;

import okhttp3.OkHttpClient;

public final class MediaDownloaderModule_ProvideMediaDownloaderFactory {
  public static MediaDownloader provideMediaDownloader(OkHttpClient okHttpClient,
      Context context) {
    return new MediaDownloader(okHttpClient, context);
  }
}
