/*
 * Declares the call that fills a SortDialogFragment's injected fields.
 */
package org.veldeza.android.redditgallery.fragments;

public interface SortDialogFragmentInjector {
  void injectSortDialog(SortDialogFragment fragment);
}
