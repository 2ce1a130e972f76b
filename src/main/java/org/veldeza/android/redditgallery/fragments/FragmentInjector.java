/*
 * Declares the one call a component makes to fill an ImageViewFragment's injected fields.
 */
package org.veldeza.android.redditgallery.fragments;

public interface FragmentInjector {
  void injectImageView(ImageViewFragment fragment);
}
