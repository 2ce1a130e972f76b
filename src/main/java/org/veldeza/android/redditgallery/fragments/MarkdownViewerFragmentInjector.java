/*
 * Declares the call that fills a MarkdownViewerFragment's injected fields.
 */
package org.veldeza.android.redditgallery.fragments;

public interface MarkdownViewerFragmentInjector {
  void injectMarkdownViewer(MarkdownViewerFragment fragment);
}
