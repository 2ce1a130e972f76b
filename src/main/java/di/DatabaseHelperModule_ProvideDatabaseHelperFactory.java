/*
 * Builds a new DatabaseHelper, the SQLiteOpenHelper for gallery.db, from the given Context.
 */
package di;

import android.content.Context;

import app.database.DatabaseHelper;

public final class DatabaseHelperModule_ProvideDatabaseHelperFactory {
  public static DatabaseHelper provideDatabaseHelper(Context context) {
    return new DatabaseHelper(context);
  }
}
