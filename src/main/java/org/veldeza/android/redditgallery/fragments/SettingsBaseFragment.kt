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
import app.download.RedditApi
import app.download.SettingsStore
import cd.y_2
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
    lateinit var settingsStore: SettingsStore

    @Inject
    lateinit var okHttpClient: y_2

    @Inject
    lateinit var biometricManager: BiometricManager

    protected var activityOptions: ActivityOptionsCompat? = null
        private set

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

    }

    override fun D2(preferenceScreen: PreferenceScreen) {
        super.D2(preferenceScreen)

        // Only one level is visited: children of a top-level category get y0(false), but anything
        // nested deeper inside those children does not.
        for (i in 0 until preferenceScreen.T0()) {
            var pref = preferenceScreen.getPreference(i)
            if (pref is PreferenceCategory) {
                for (j in 0 until pref.T0()) {
                    pref.getPreference(j).y0(false)
                }
            }
            pref.y0(false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Stays null until the first onAttach, then is rebuilt from each attaching context.
        activityOptions = ActivityOptionsCompat.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun showShortToast(@StringRes id: Int) {
        // Runs on the main dispatcher so callers on any thread can use it; cancelled with
        // lifecycleScope if it has not run yet.
        lifecycleScope.launch(Dispatchers.Main) {
            Toast.makeText(F(), id, Toast.LENGTH_SHORT).show()
        }
    }

    override fun e1() {
        // Unregistered before super.e1() and registered after super.j1(), so
        // onSharedPreferenceChanged is only attached between j1 and e1.
        prefs.unregisterOnSharedPreferenceChangeListener(this)

        super.e1()
    }

    override fun j1() {
        super.j1()

        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {}
}
