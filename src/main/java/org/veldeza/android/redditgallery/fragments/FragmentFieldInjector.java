package org.veldeza.android.redditgallery.fragments;

public final class FragmentFieldInjector {
  /**
   * Writes the value directly into the exoCache field with no checks.
   */
  public static void injectValue(ImageViewFragment instance, x5.r_2 value) {
    instance.exoCache = value;
  }
}
