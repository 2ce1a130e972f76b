/*
 * Declares the call that fills a MediaPrefDialog's injected fields.
 */
package org.veldeza.android.redditgallery.fragments;

public interface MediaPrefDialogInjector {
  void injectMediaPrefDialog(MediaPrefDialog fragment);
}
