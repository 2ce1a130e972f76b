/*
 * Shows the ignore-list settings screen from an XML preference resource and sends taps on its four
 * filter entries to one shared string-list screen. onCreate loads the preferences, onViewCreated
 * relabels the host activity's toolbar and makes its navigation button go up one level, and
 * onPreferenceTreeClick maps each filter key to a helper that builds a navigation action carrying
 * an integer and a title resource.
 */
package org.veldeza.android.redditgallery.fragments

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import app.download.navigateIfCurrentDestination
import org.veldeza.android.redditgallery.R
import org.veldeza.android.redditgallery.SettingsMainActivity

class SettingsIgnoreListFragment : SettingsBaseFragment() {
    companion object {
        private val TAG = SettingsIgnoreListFragment::class.java.simpleName
        private fun navigateBack(fragment: SettingsIgnoreListFragment, view: View) {
            fragment.findNavController().navigateUp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.pref_ignore_list)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the host to be SettingsMainActivity; any other host throws
        // ClassCastException here.
        val toolbar = (requireActivity() as SettingsMainActivity).toolbar
        toolbar.subtitle = getString(R.string.pref_title_ignore_list)
        toolbar.setNavigationOnClickListener { v: View -> navigateBack(this, v) }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Keys other than the four filter keys fall through with no navigation.
        when (preference.key) {
            "domain_filter" -> openDomainFilter()
            "title_filter" -> openTitleFilter()
            "subreddit_filter" -> openSubredditFilter()
            "flair_filter" -> openFlairFilter()
        }
        // The base result is returned in every case, including after a filter opens, so this
        // override never marks a click as handled on its own.
        return super.onPreferenceTreeClick(preference)
    }

    private fun openDomainFilter() {
        // The four helpers differ only in the integer (0 domain, 2 title, 1 subreddit, 3 flair)
        // and title string they pass; each also hands over this screen's destination id with the
        // action.
        val action = SettingsIgnoreListFragmentDirections.actionToStringListFragment(0, R.string.ignore_list_domain)
        navigateIfCurrentDestination(action, R.id.settingsIgnoreListFragment)
    }

    private fun openTitleFilter() {
        val action = SettingsIgnoreListFragmentDirections.actionToStringListFragment(2, R.string.ignore_list_title)
        navigateIfCurrentDestination(action, R.id.settingsIgnoreListFragment)
    }

    private fun openSubredditFilter() {
        val action = SettingsIgnoreListFragmentDirections.actionToStringListFragment(1, R.string.ignore_list_subreddit)
        navigateIfCurrentDestination(action, R.id.settingsIgnoreListFragment)
    }

    private fun openFlairFilter() {
        val action = SettingsIgnoreListFragmentDirections.actionToStringListFragment(3, R.string.ignore_list_flair)
        navigateIfCurrentDestination(action, R.id.settingsIgnoreListFragment)
    }
}
