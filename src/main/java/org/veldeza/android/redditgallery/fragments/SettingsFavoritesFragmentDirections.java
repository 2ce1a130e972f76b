/*
 * Builds the navigation action from the favorites settings screen to the favorite list screen; it
 * carries only its action id and no arguments.
 */
package org.veldeza.android.redditgallery.fragments;

import org.veldeza.android.redditgallery.R;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class SettingsFavoritesFragmentDirections {
  public static NavDirections actionToSettingsFavoriteListFragment() {
    return new ActionOnlyNavDirections(R.id.action_settingsFavoritesFragment_to_settingsFavoriteListFragment);
  }
}
