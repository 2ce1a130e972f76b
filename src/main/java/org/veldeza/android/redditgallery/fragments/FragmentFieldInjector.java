/*
 * Assigns the given ExoPlayer SimpleCache to an ImageViewFragment's package-visible exoCache
 * field, replacing any value it held before.
 */
package org.veldeza.android.redditgallery.fragments;

import com.google.android.exoplayer2.upstream.cache.SimpleCache;

public final class FragmentFieldInjector {
  public static void injectExoCache(ImageViewFragment instance, SimpleCache exoCache) {
    instance.exoCache = exoCache;
  }
}
