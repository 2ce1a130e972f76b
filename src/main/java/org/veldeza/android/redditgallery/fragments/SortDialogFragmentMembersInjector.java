/*
 * Static setter that stores the DatabaseStore SortDialogFragment reads through getDb.
 */
package org.veldeza.android.redditgallery.fragments;

import app.database.DatabaseStore;

public final class SortDialogFragmentMembersInjector {
  public static void injectDatabaseStore(SortDialogFragment instance, DatabaseStore db) {
    instance.db = db;
  }
}
