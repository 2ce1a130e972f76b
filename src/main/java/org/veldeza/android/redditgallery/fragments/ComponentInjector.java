package org.veldeza.android.redditgallery.fragments;

/**
 * Injection entry point for SettingsBaseFragment.
 */
public interface ComponentInjector {
  void injectSettingsSubFragment(SettingsBaseFragment fragment);
}
