/*
 * Shows the swipe-action settings screen and keeps the summary of each of its four swipe
 * preferences equal to the stored choice. onCreate loads the XML preferences, fills all summaries
 * through updateSummaries and sets up the host toolbar. Later edits arrive through
 * onSharedPreferenceChanged, which refreshes only the summary for the changed key. The companion's
 * reloadSummaries runs the same full refresh, used here by the delayed retry.
 */
package org.veldeza.android.redditgallery.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import app.download.logNonFatal
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.veldeza.android.redditgallery.R
import org.veldeza.android.redditgallery.SettingsMainActivity

class SettingsSwipeActionFragment : SettingsBaseFragment() {
    companion object {
        private val TAG = SettingsSwipeActionFragment::class.java.simpleName
        fun reloadSummaries(f: SettingsSwipeActionFragment) {
            f.updateSummaries()
        }

        private fun navigateBack(fragment: SettingsSwipeActionFragment, view: View) {
            fragment.findNavController().navigateUp()
        }
    }

    private fun updateSummaries() {
        updateSwipeUpSummary()
        updateSwipeDownSummary()
        updateSwipeUpAlbumSummary()
        updateSwipeDownAlbumSummary()
    }

    private fun updateSwipeDownAlbumSummary() {
        // The ?.let skips the update when the key is not in the loaded XML, so a missing entry
        // does not throw here.
        findPreference<Preference>("swipe_down_album")?.let { pref ->
            prefs.getString("swipe_down_album", getString(R.string.swipe_action_none)).let {
                pref.summary = it
            }
        }
    }

    private fun updateSwipeUpAlbumSummary() {
        findPreference<Preference>("swipe_up_album")?.let { pref ->
            prefs.getString("swipe_up_album", getString(R.string.swipe_action_none)).let {
                pref.summary = it
            }
        }
    }

    private fun updateSwipeDownSummary() {
        findPreference<Preference>("swipe_down")?.let { pref ->
            prefs.getString("swipe_down", getString(R.string.swipe_action_open_in_browser)).let {
                pref.summary = it
            }
        }
    }

    /**
     * The stored string becomes the summary verbatim; if swipe_up was never saved it shows the
     * upvote label, swipe_down falls back to open-in-browser, and both album entries fall back to
     * the none label.
     */
    private fun updateSwipeUpSummary() {
        findPreference<Preference>("swipe_up")?.let { pref ->
            prefs.getString("swipe_up", getString(R.string.swipe_action_upvote)).let {
                pref.summary = it
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.pref_swipe_action)
        // If the first fill throws, the exception is logged and the fill runs once more 1000 ms
        // later in lifecycleScope, which cancels that retry if the fragment is destroyed first.
        try {
            updateSummaries()
        } catch (e: Exception) {
            // Log the failure and retry once after a short delay
            lifecycleScope.launch {
                logNonFatal(e)
                delay(1000)
                reloadSummaries(this@SettingsSwipeActionFragment)
            }
        }

        // Toolbar setup happens in onCreate here, so the activity must already be attached and
        // must be SettingsMainActivity.
        val toolbar = (requireActivity() as SettingsMainActivity).toolbar
        toolbar.subtitle = getString(R.string.swipe_up_and_down)
        toolbar.setNavigationOnClickListener { v: View -> navigateBack(this, v) }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // The base handler runs first; keys other than the four swipe keys leave every summary as
        // it is.
        super.onSharedPreferenceChanged(sharedPreferences, key)
        when (key) {
            "swipe_up" -> updateSwipeUpSummary()
            "swipe_down" -> updateSwipeDownSummary()
            "swipe_up_album" -> updateSwipeUpAlbumSummary()
            "swipe_down_album" -> updateSwipeDownAlbumSummary()
        }
    }
}
