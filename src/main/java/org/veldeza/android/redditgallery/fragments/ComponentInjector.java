package org.veldeza.android.redditgallery.fragments;

/**
 * Injection entry point for SettingsBase.
 */
public interface ComponentInjector {
  void inject(SettingsBase fragment);
}
