/*
 * Static setters that write one dependency each straight into a field of an AboutSubredditDialog.
 * They do no null or repeat checks, so a null argument is stored as is and a later call overwrites
 * the earlier value.
 */
package org.veldeza.android.redditgallery.fragments;

import android.content.SharedPreferences;

import app.database.DatabaseStore;

import app.download.MediaDownloader;
import app.download.RedditApi;

public final class FragmentMembersInjector {
  public static void injectDatabaseStore(AboutSubredditDialog instance, DatabaseStore db) {
    instance.db = db;
  }

  public static void injectRedditApi(AboutSubredditDialog instance, RedditApi api) {
    instance.api = api;
  }

  public static void injectPrefs(AboutSubredditDialog instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  /**
   * The MediaDownloader is stored in the field named utils.
   */
  public static void injectMediaDownloader(AboutSubredditDialog instance, MediaDownloader utils) {
    instance.utils = utils;
  }
}
