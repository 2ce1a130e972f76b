package di;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public final class PreferencesModule_ProvidePreferencesFactory {
  /** The default SharedPreferences, the ones the settings screens write. */
  public static SharedPreferences providePreferences(Context context) {
    // The file name comes from the package, so every caller gets the same preferences.
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
}
