/*
 * Builds the navigation action from the ignore-list settings screen to the string list screen. The
 * action holds two int arguments, type and subtitle, in a map and copies them into a Bundle for
 * navigation. Equality, hashing and printing are based on those values plus the action id.
 */
package org.veldeza.android.redditgallery.fragments;

import android.os.Bundle;

import java.util.HashMap;

import org.veldeza.android.redditgallery.R;

import androidx.navigation.NavDirections;

public class SettingsIgnoreListFragmentDirections {
  public static ActionToStringListFragment actionToStringListFragment(int type, int subtitle) {
    return new ActionToStringListFragment(type, subtitle);
  }

  public static class ActionToStringListFragment implements NavDirections {
    /**
     * Raw map from argument name to boxed value; the private constructor is its only writer, so
     * both keys are always present.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionToStringListFragment(int type, int subtitle) {
      // Both ints are autoboxed to Integer here, and the getters and getArguments unbox them.
      this.arguments.put("type", type);
      this.arguments.put("subtitle", subtitle);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // With this constructor the key checks always pass, so the Bundle always receives both ints
      // under the same names.
      if (arguments.containsKey("type")) {
        int type = (Integer) arguments.get("type");
        __result.putInt("type", type);
      }
      if (arguments.containsKey("subtitle")) {
        int subtitle = (Integer) arguments.get("subtitle");
        __result.putInt("subtitle", subtitle);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // Fixed for every instance, so equals and hashCode effectively compare only type and
      // subtitle.
      return R.id.action_settingsIgnoreListFragment_to_stringListFragment;
    }

    @SuppressWarnings("unchecked")
    public int getType() {
      // Unboxes the Integer put by the constructor.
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
      ActionToStringListFragment that = (ActionToStringListFragment) object;
      // Key presence is compared before values; since both instances always hold both keys, the
      // result depends on type, subtitle and action id.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Standard 31-multiplier hash; for example type 1, subtitle 2 gives (31*(31+1)+2)*31 + getActionId().
      int result = 1;
      result = 31 * result + getType();
      result = 31 * result + getSubtitle();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Example: type 3 and subtitle 7 print the action id, then {type=3, subtitle=7}.
      return "ActionSettingsIgnoreListFragmentToStringListFragment(actionId=" + getActionId() + "){"
          + "type=" + getType()
          + ", subtitle=" + getSubtitle()
          + "}";
    }
  }
}
