/*
 * Static setter that stores the given OkHttpClient in a MarkdownViewerFragment field, with no null
 * check.
 */
package org.veldeza.android.redditgallery.fragments;

import okhttp3.OkHttpClient;

public final class MarkdownViewerFragmentMembersInjector {
  public static void injectOkHttpClient(MarkdownViewerFragment instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }
}
