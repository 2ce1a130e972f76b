package org.veldeza.android.redditgallery.fragments

import android.os.Bundle
import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.navArgs
import androidx.preference.Preference
import app.download.navigateIfCurrentDestination
import app.download.startActivityFromFragment
import org.veldeza.android.redditgallery.OAuth2Activity
import org.veldeza.android.redditgallery.R
import org.veldeza.android.redditgallery.SettingsMainActivity

/**
 * The main settings screen: the app's preferences and the entries that open each settings
 * sub-screen. The category argument scrolls that preference into view; start_oauth2activity, like
 * the login entry, opens the login screen.
 */
class SettingsMainFragment : HiltSettingsBaseFragment() {
    /**
     * Read from the arguments the activity passed to setGraph.
     */
    private val args: SettingsMainFragmentArgs by navArgs()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_main, rootKey)
        // category is a preference key; with none given the screen stays at the top.
        args.category?.let { scrollToPreference(it) }
        // Only on the first creation: the login screen is not opened again after a recreation.
        if (args.startOauth2activity && savedInstanceState == null) {
            startActivityFromFragment(OAuth2Activity::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The sub-screens change the toolbar, so it is reset whenever this screen comes back.
        (requireActivity() as SettingsMainActivity).toolbar.apply {
            title = getString(R.string.settings)
            subtitle = null
            // Back on the toolbar closes the whole settings activity from this screen, not just
            // the fragment.
            setNavigationOnClickListener { requireActivity().finish() }
        }
    }

    /**
     * Keys not listed here navigate nowhere and are left to the default handling below.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val action = when (preference.key) {
            "favorites" -> SettingsMainFragmentDirections.actionSettingsMainFragmentToSettingsFavoritesFragment()
            "ignore_list" -> SettingsMainFragmentDirections.actionSettingsMainFragmentToSettingsIgnoreListFragment()
            "swipe_actions" -> SettingsMainFragmentDirections.actionSettingsMainFragmentToSettingsSwipeActionFragment()
            // type 4 is the list of nsfw subreddits shown even with the nsfw setting off
            "nsfw_exceptions" -> SettingsMainFragmentDirections.actionSettingsMainFragmentToStringListFragment(4, R.string.ignore_list_nsfw_exceptions)
            "changelog" -> SettingsMainFragmentDirections.actionSettingsMainFragmentToMarkdownViewerFragment(CHANGELOG_URL)
            // no action leads there: the destination id is navigated to directly
            "data_memory" -> ActionOnlyNavDirections(R.id.settingsDataMemoryFragment)
            "login" -> {
                // Login opens an activity instead of a destination; null skips the navigate step.
                startActivityFromFragment(OAuth2Activity::class.java)
                null
            }
            else -> null
        }
        // Passes this screen's id, so navigation only happens while this screen is current; a
        // second tap after leaving does nothing.
        action?.let { navigateIfCurrentDestination(it, R.id.settingsMainFragment) }

        // The default result is returned even for handled keys.
        return super.onPreferenceTreeClick(preference)
    }

    companion object {
        /**
         * Raw markdown text that the markdown viewer loads.
         */
        private const val CHANGELOG_URL = "https://raw.githubusercontent.com/veldeza/redditgallery/master/CHANGELOG.md"
    }
}
