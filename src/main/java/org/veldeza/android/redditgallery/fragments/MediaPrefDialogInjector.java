package org.veldeza.android.redditgallery.fragments;

/**
 * Injection entry point for MediaPrefDialog.
 */
public interface MediaPrefDialogInjector {
  void inject(MediaPrefDialog fragment);
}
