/*
 * Static setters that store five dependencies into fields of a BaseFragment: db, api, utils,
 * audioManager and prefs. None checks for null, and calling one twice keeps the last value.
 */
package org.veldeza.android.redditgallery.fragments;

import android.content.SharedPreferences;
import android.media.AudioManager;

import app.database.DatabaseStore;

import app.download.MediaDownloader;
import app.download.RedditApi;

public final class SettingsFragmentMembersInjector {
  public static void injectDatabaseStore(BaseFragment instance, DatabaseStore db) {
    instance.db = db;
  }

  public static void injectRedditApi(BaseFragment instance, RedditApi api) {
    instance.api = api;
  }

  /**
   * The MediaDownloader is stored in the field named utils.
   */
  public static void injectMediaDownloader(BaseFragment instance, MediaDownloader utils) {
    instance.utils = utils;
  }

  public static void injectAudioManager(BaseFragment instance, AudioManager audioManager) {
    instance.audioManager = audioManager;
  }

  public static void injectPrefs(BaseFragment instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }
}
