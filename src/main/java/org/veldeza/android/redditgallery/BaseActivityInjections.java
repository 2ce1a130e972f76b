/*
 * Static setters that assign the dependencies into BaseActivity's lateinit fields; each must run
 * before the activity reads that field, or Kotlin throws UninitializedPropertyAccessException.
 */
package org.veldeza.android.redditgallery;

import android.content.SharedPreferences;

import app.database.DatabaseStore;
import app.download.MediaDownloader;
import app.download.RedditApi;

public final class BaseActivityInjections {
  public static void injectPrefs(BaseActivity instance, SharedPreferences prefs) {
    instance.preferences = prefs;
  }

  public static void injectRedditApi(BaseActivity instance, RedditApi redditApi) {
    instance.redditApi = redditApi;
  }

  /**
   * The store goes into the field named repository.
   */
  public static void injectDatabaseStore(BaseActivity instance, DatabaseStore databaseStore) {
    instance.repository = databaseStore;
  }

  public static void injectMediaDownloader(BaseActivity instance,
      MediaDownloader mediaDownloader) {
    instance.mediaDownloader = mediaDownloader;
  }
}
