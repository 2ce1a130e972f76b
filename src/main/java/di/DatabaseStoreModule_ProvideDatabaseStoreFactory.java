/*
 * Builds the DatabaseStore from the database helper and the SharedPreferences; BaseActivity
 * receives it as its repository field.
 */
package di;

import android.content.SharedPreferences;

import app.database.DatabaseHelper;
import app.database.DatabaseStore;

public final class DatabaseStoreModule_ProvideDatabaseStoreFactory {
  public static DatabaseStore provideDatabaseStore(DatabaseHelper helper, SharedPreferences prefs) {
    return new DatabaseStore(helper, prefs);
  }
}
