/*
 * Base for the settings screens. It holds the injected preferences, API, database and download
 * helpers, clears the reserved icon space on preferences when a screen is set, prepares fade
 * animations when attached, and listens for preference changes only while resumed.
 * onSharedPreferenceChanged does nothing here and is left open for subclasses.
 */
package org.veldeza.android.redditgallery.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.biometric.BiometricManager
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import app.database.DatabaseStore
import app.download.MediaDownloader
import app.download.RedditApi
import okhttp3.OkHttpClient
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Base settings fragment.
 */
open class SettingsBaseFragment : HiltPreferenceFragment()
    , SharedPreferences.OnSharedPreferenceChangeListener {

    @Inject
    lateinit var prefs: SharedPreferences

    @Inject
    lateinit var api: RedditApi

    @Inject
    lateinit var db: DatabaseStore

    @Inject
    lateinit var utils: MediaDownloader

    @Inject
    lateinit var okHttpClient: OkHttpClient

    @Inject
    lateinit var biometricManager: BiometricManager

    /**
     * Created in onAttach and null before then. Subclasses can read it but cannot replace it.
     */
    protected var activityOptions: ActivityOptionsCompat? = null
        private set

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

    }

    /**
     * Only the screen's direct children and the children of top-level categories lose the icon
     * space. Anything nested deeper keeps it.
     */
    override fun setPreferenceScreen(preferenceScreen: PreferenceScreen) {
        super.setPreferenceScreen(preferenceScreen)

        // Only one level is visited: children of a top-level category lose the icon space, but anything
        // nested deeper inside those children does not.
        for (i in 0 until preferenceScreen.preferenceCount) {
            var pref = preferenceScreen.getPreference(i)
            if (pref is PreferenceCategory) {
                for (j in 0 until pref.preferenceCount) {
                    pref.getPreference(j).isIconSpaceReserved = false
                }
            }
            pref.isIconSpaceReserved = false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fade-in and fade-out animations from the platform, built from the attaching context.
        activityOptions = ActivityOptionsCompat.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun showShortToast(@StringRes id: Int) {
        // Shows the toast on the main thread, so a call from any thread works. It does nothing
        // once the lifecycle is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            Toast.makeText(activity, id, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPause() {
        // Unregistered before super.onPause() and registered after super.onResume(), so
        // onSharedPreferenceChanged is only attached between onResume and onPause.
        prefs.unregisterOnSharedPreferenceChangeListener(this)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Does nothing here, so subclasses need to override it only if they react to preference
     * changes.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {}
}
