/*
 * Reads the two required int arguments "type" and "subtitle" out of a Bundle into a private map.
 * fromBundle throws IllegalArgumentException when either key is missing, so an object built here
 * holds both. The getters unbox the stored values, and equals, hashCode and toString work from
 * them.
 */
package org.veldeza.android.redditgallery.fragments;

import android.os.Bundle;

import java.util.HashMap;

import androidx.navigation.NavArgs;

public class StringListFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  /**
   * Private constructor, so fromBundle is the way objects are made.
   */
  private StringListFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static StringListFragmentArgs fromBundle(Bundle bundle) {
    StringListFragmentArgs __result = new StringListFragmentArgs();
    // The class loader is set on the bundle before any value is read from it.
    bundle.setClassLoader(StringListFragmentArgs.class.getClassLoader());
    // getInt would return 0 for a missing key, so presence is checked first and a missing key
    // throws.
    if (bundle.containsKey("type")) {
      int type;
      type = bundle.getInt("type");
      __result.arguments.put("type", type);
    } else {
      throw new IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("subtitle")) {
      int subtitle;
      subtitle = bundle.getInt("subtitle");
      __result.arguments.put("subtitle", subtitle);
    } else {
      throw new IllegalArgumentException("Required argument \"subtitle\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  /**
   * The map holds a boxed Integer, and the int cast unboxes it.
   */
  @SuppressWarnings("unchecked")
  public int getType() {
    return (int) arguments.get("type");
  }

  @SuppressWarnings("unchecked")
  public int getSubtitle() {
    return (int) arguments.get("subtitle");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    StringListFragmentArgs that = (StringListFragmentArgs) object;
    // Key presence is compared before values, so the getters run only when both sides agree on the
    // key.
    if (arguments.containsKey("type") != that.arguments.containsKey("type")) {
      return false;
    }
    if (getType() != that.getType()) {
      return false;
    }
    if (arguments.containsKey("subtitle") != that.arguments.containsKey("subtitle")) {
      return false;
    }
    if (getSubtitle() != that.getSubtitle()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With type 1 and subtitle 2: 31*1+1 = 32, then 31*32+2 = 994.
    result = 31 * result + getType();
    result = 31 * result + getSubtitle();
    return result;
  }

  @Override
  public String toString() {
    // With type 1 and subtitle 2 this gives StringListFragmentArgs{type=1, subtitle=2}.
    return "StringListFragmentArgs{"
        + "type=" + getType()
        + ", subtitle=" + getSubtitle()
        + "}";
  }
}
