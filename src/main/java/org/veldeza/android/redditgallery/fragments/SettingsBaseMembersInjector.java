package org.veldeza.android.redditgallery.fragments;

import android.content.SharedPreferences;

import androidx.biometric.c0_2;

import cd.y_2;

import app.database.DatabaseStore;

import app.download.MediaDownloader;
import app.download.RedditApi;

/**
 * Field setters that the injection code uses for SettingsBase, including the HTTP client and the
 * biometric manager.
 */
public final class SettingsBaseMembersInjector {
  public static void injectPrefs(SettingsBase instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectDb(SettingsBase instance, DatabaseStore db) {
    instance.db = db;
  }

  public static void injectApi(SettingsBase instance, RedditApi api) {
    instance.api = api;
  }

  public static void injectUtils(SettingsBase instance, MediaDownloader utils) {
    instance.utils = utils;
  }

  public static void injectOkHttpClient(SettingsBase instance, y_2 okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  public static void injectBiometricManager(SettingsBase instance,
      c0_2 biometricManager) {
    instance.biometricManager = biometricManager;
  }
}
