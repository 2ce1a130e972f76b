/*
 * Declares the one call that fills an AboutSubredditDialog's injected fields.
 */
package org.veldeza.android.redditgallery.fragments;

public interface FragmentComponentInjector {
  void injectAboutSubredditDialog(AboutSubredditDialog fragment);
}
