/*
 * Factory methods for the navigation actions that leave the settings main screen. Three actions
 * carry no arguments and return ActionOnlyNavDirections with only an action id. The other two hold
 * their arguments in a private HashMap that getArguments copies into a fresh Bundle, and they
 * compare, hash and print by those arguments plus the action id.
 */
package org.veldeza.android.redditgallery.fragments;

import android.os.Bundle;

import java.util.HashMap;

import org.veldeza.android.redditgallery.R;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class SettingsMainFragmentDirections {
  /**
   * type and subtitle are written under the keys that StringListFragmentArgs.fromBundle reads, and
   * that method rejects a bundle missing either key.
   */
  public static ActionSettingsMainFragmentToStringListFragment actionSettingsMainFragmentToStringListFragment(
      int type, int subtitle) {
    return new ActionSettingsMainFragmentToStringListFragment(type, subtitle);
  }

  public static ActionSettingsMainFragmentToMarkdownViewerFragment actionSettingsMainFragmentToMarkdownViewerFragment(
      String url) {
    return new ActionSettingsMainFragmentToMarkdownViewerFragment(url);
  }

  public static NavDirections actionSettingsMainFragmentToSettingsFavoritesFragment(
      ) {
    // ActionOnlyNavDirections carries the action id and no arguments.
    return new ActionOnlyNavDirections(R.id.action_settingsMainFragment_to_settingsFavoritesFragment);
  }

  public static NavDirections actionSettingsMainFragmentToSettingsIgnoreListFragment(
      ) {
    return new ActionOnlyNavDirections(R.id.action_settingsMainFragment_to_settingsIgnoreListFragment);
  }

  public static NavDirections actionSettingsMainFragmentToSettingsSwipeActionFragment(
      ) {
    return new ActionOnlyNavDirections(R.id.action_settingsMainFragment_to_settingsSwipeActionFragment);
  }

  public static class ActionSettingsMainFragmentToStringListFragment implements NavDirections {
    /**
     * Raw map shared by the getters and getArguments; the constructor fills both keys, so the
     * containsKey checks below are true for objects built here.
     */
    private final HashMap arguments = new HashMap();

    private ActionSettingsMainFragmentToStringListFragment(int type, int subtitle) {
      this.arguments.put("type", type);
      this.arguments.put("subtitle", subtitle);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("type")) {
        // The map holds boxed Integers, and the cast unboxes them for putInt.
        __result.putInt("type", (int) arguments.get("type"));
      }
      if (arguments.containsKey("subtitle")) {
        __result.putInt("subtitle", (int) arguments.get("subtitle"));
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_settingsMainFragment_to_stringListFragment;
    }

    @SuppressWarnings("unchecked")
    public int getType() {
      // get returns Object; the int cast unboxes the Integer stored by the constructor.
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
      ActionSettingsMainFragmentToStringListFragment that = (ActionSettingsMainFragmentToStringListFragment) object;
      // Key presence is compared before values, so the getters run only when both sides agree on
      // the key.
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
      int result = 1;
      // With type 2 and subtitle 3: 31*1+2 = 33, then 31*33+3 = 1026, then the result is 31*1026
      // plus the action id, which is 31806 plus the id.
      result = 31 * result + getType();
      result = 31 * result + getSubtitle();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // With type 2 and subtitle 3 this gives
      // ActionSettingsMainFragmentToStringListFragment(actionId=<id>){type=2, subtitle=3}.
      return "ActionSettingsMainFragmentToStringListFragment(actionId=" + getActionId() + "){"
          + "type=" + getType()
          + ", subtitle=" + getSubtitle()
          + "}";
    }
  }

  public static class ActionSettingsMainFragmentToMarkdownViewerFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionSettingsMainFragmentToMarkdownViewerFragment(String url) {
      // A null url is rejected here, so the map holds a non-null String for every object this
      // class builds.
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("url")) {
        // A new Bundle is built on each call, so changing it does not change this object.
        __result.putString("url", (String) arguments.get("url"));
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_settingsMainFragment_to_markdownViewerFragment;
    }

    @SuppressWarnings("unchecked")
    public String getUrl() {
      return (String) arguments.get("url");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSettingsMainFragmentToMarkdownViewerFragment that = (ActionSettingsMainFragmentToMarkdownViewerFragment) object;
      if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
        return false;
      }
      // URLs are compared with equals, so equal text in different String objects matches.
      if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // The null branch adds 0 to the hash; the constructor keeps url non-null, so it is not taken
      // for objects built here.
      result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSettingsMainFragmentToMarkdownViewerFragment(actionId=" + getActionId() + "){"
          + "url=" + getUrl()
          + "}";
    }
  }
}
