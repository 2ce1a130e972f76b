/*
 * Declares the call that fills a SettingsMainFragment's injected fields.
 */
package org.veldeza.android.redditgallery.fragments;

public interface SettingsMainFragmentInjector {
  void injectSettingsMain(SettingsMainFragment fragment);
}
