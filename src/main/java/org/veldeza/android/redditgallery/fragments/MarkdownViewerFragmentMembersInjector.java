package org.veldeza.android.redditgallery.fragments;

import cd.y_2;

public final class MarkdownViewerFragmentMembersInjector {
  /**
   * Sets the injected client field on the fragment directly.
   */
  public static void injectOkHttpClient(MarkdownViewerFragment instance, y_2 okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }
}
