package org.veldeza.android.redditgallery;

/**
 * Implemented by the activity scope for the settings screen.
 */
public interface SettingsMainActivityInjector {
  /**
   * Injects dependencies into {@link SettingsMainActivity}
   */
  public void injectSettingsMainActivity(SettingsMainActivity settingsMainActivity);
}
