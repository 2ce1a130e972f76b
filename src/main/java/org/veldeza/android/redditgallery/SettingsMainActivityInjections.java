/*
 * Writes an injected SharedPreferences into a SettingsMainActivity's preferences field.
 */
package org.veldeza.android.redditgallery;

import android.content.SharedPreferences;

public final class SettingsMainActivityInjections {
  public static void injectPrefs(SettingsMainActivity instance, SharedPreferences prefs) {
    instance.preferences = prefs;
  }
}
