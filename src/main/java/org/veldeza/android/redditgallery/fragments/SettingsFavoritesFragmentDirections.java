package org.veldeza.android.redditgallery.fragments;

import org.veldeza.android.redditgallery.R;

import r0.a_2;
import r0.s_2;

/**
 * Navigation directions from the favorites settings screen.
 */
public class SettingsFavoritesFragmentDirections {
  /**
   * The action carries no arguments, only the destination action id.
   */
  public static s_2 actionToSettingsFavoriteListFragment() {
    return new a_2(R.id.action_settingsFavoritesFragment_to_settingsFavoriteListFragment);
  }
}
