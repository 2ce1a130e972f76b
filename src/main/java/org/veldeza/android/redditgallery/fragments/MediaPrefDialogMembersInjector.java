/*
 * Static setters that store the SharedPreferences and RedditApi into MediaPrefDialog's fields;
 * without them its getPrefs and getApi throw.
 */
package org.veldeza.android.redditgallery.fragments;

import android.content.SharedPreferences;

import app.download.RedditApi;

public final class MediaPrefDialogMembersInjector {
  public static void injectPrefs(MediaPrefDialog instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectRedditApi(MediaPrefDialog instance, RedditApi api) {
    instance.api = api;
  }
}
