/*
 * Reads the settings main screen's navigation arguments from a Bundle, filling in defaults for
 * absent keys, and compares them by value. fromBundle is the only way to build an instance, and it
 * always stores both keys, so the getters never find a key missing.
 */
package org.veldeza.android.redditgallery.fragments;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class SettingsMainFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private SettingsMainFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static SettingsMainFragmentArgs fromBundle(Bundle bundle) {
    SettingsMainFragmentArgs __result = new SettingsMainFragmentArgs();
    // Sets the class loader on the caller's bundle before any read; a null bundle throws
    // NullPointerException here.
    bundle.setClassLoader(SettingsMainFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("start_oauth2activity")) {
      boolean startOauth2activity = bundle.getBoolean("start_oauth2activity");
      __result.arguments.put("start_oauth2activity", startOauth2activity);
    } else {
      // An absent flag defaults to false.
      __result.arguments.put("start_oauth2activity", false);
    }
    if (bundle.containsKey("category")) {
      String category;
      // A key that is present but holds null, or a value that is not a String, yields null.
      category = bundle.getString("category");
      __result.arguments.put("category", category);
    } else {
      // An absent category defaults to null, so getCategory() may return null.
      __result.arguments.put("category", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public boolean getStartOauth2activity() {
    // Unboxes the Boolean stored by fromBundle; the key is always present, so no null unboxing
    // occurs.
    return (boolean) arguments.get("start_oauth2activity");
  }

  @SuppressWarnings("unchecked")
  public String getCategory() {
    return (String) arguments.get("category");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    SettingsMainFragmentArgs that = (SettingsMainFragmentArgs) object;
    if (arguments.containsKey("start_oauth2activity") != that.arguments.containsKey("start_oauth2activity")) {
      return false;
    }
    if (getStartOauth2activity() != that.getStartOauth2activity()) {
      return false;
    }
    if (arguments.containsKey("category") != that.arguments.containsKey("category")) {
      return false;
    }
    // Null-safe comparison: two null categories are equal, while null and non-null are not.
    if (getCategory() != null ? !getCategory().equals(that.getCategory()) : that.getCategory() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: true with a null category gives 31*(31*1+1)+0 = 992.
    result = 31 * result + (getStartOauth2activity() ? 1 : 0);
    result = 31 * result + (getCategory() != null ? getCategory().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SettingsMainFragmentArgs{"
        + "startOauth2activity=" + getStartOauth2activity()
        + ", category=" + getCategory()
        + "}";
  }
}
