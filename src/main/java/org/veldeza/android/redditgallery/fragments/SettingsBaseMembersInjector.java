/*
 * Static setters that write one dependency each straight into a SettingsBaseFragment field, with
 * no null checks, so a null argument is stored as is.
 */
package org.veldeza.android.redditgallery.fragments;

import android.content.SharedPreferences;

import androidx.biometric.BiometricManager;

import okhttp3.OkHttpClient;

import app.database.DatabaseStore;

import app.download.MediaDownloader;
import app.download.RedditApi;

/**
 * Field setters that the injection code uses for SettingsBaseFragment, including the HTTP client
 * and the biometric manager.
 */
public final class SettingsBaseMembersInjector {
  /**
   * The SharedPreferences go into the prefs field.
   */
  public static void injectPrefs(SettingsBaseFragment instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  /**
   * The DatabaseStore goes into the db field.
   */
  public static void injectDatabaseStore(SettingsBaseFragment instance, DatabaseStore db) {
    instance.db = db;
  }

  /**
   * The RedditApi goes into the api field.
   */
  public static void injectRedditApi(SettingsBaseFragment instance, RedditApi api) {
    instance.api = api;
  }

  /**
   * The MediaDownloader is stored in the field named utils.
   */
  public static void injectMediaDownloader(SettingsBaseFragment instance, MediaDownloader utils) {
    instance.utils = utils;
  }

  /**
   * The OkHttpClient goes into the okHttpClient field.
   */
  public static void injectOkHttpClient(SettingsBaseFragment instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  /**
   * The BiometricManager goes into the biometricManager field.
   */
  public static void injectBiometricManager(SettingsBaseFragment instance,
      BiometricManager biometricManager) {
    instance.biometricManager = biometricManager;
  }
}
