/*
 * Declares the call that fills a BaseFragment's injected fields.
 */
package org.veldeza.android.redditgallery.fragments;

public interface SettingsFragmentInjector {
  void injectFragmentBase(BaseFragment fragment);
}
