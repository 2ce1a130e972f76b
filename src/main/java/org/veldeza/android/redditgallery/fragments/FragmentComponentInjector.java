package org.veldeza.android.redditgallery.fragments;

/**
 * Injection entry point for AboutSubredditDialog.
 */
public interface FragmentComponentInjector {
  void inject(AboutSubredditDialog fragment);
}
