/*
 * Checks that App is the running application and that the fields of MainActivity, its
 * MainFragment, a MediaPrefDialog, SettingsMainActivity's SettingsMainFragment and DownloadService
 * are all filled in. The assertSame pairs show that these entry points share single instances of
 * the repository, downloader, preferences and API.
 */
package org.veldeza.android.redditgallery

import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.veldeza.android.redditgallery.fragments.MainFragment
import org.veldeza.android.redditgallery.fragments.MediaPrefDialog
import org.veldeza.android.redditgallery.fragments.SettingsMainFragment

/** The app starts, and each kind of entry point gets its fields from the app's one graph. */
@RunWith(RobolectricTestRunner::class)
class InjectionTest {

    /**
     * Set before each test, so it is in effect before any activity is built.
     */
    @Before
    fun activityContexts() {
        // Without it Robolectric gives activities a context with no display, which
        // BaseFragment.onCreate reads.
        System.setProperty("robolectric.createActivityContexts", "true")
    }

    @Test
    fun appStartsAndMainScreenFragmentsAreInjected() {
        // The manifest's application class is used, not a plain Application.
        assertTrue(RuntimeEnvironment.getApplication() is App)

        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // Idling runs the pending fragment transactions before their fields are read.
            shadowOf(Looper.getMainLooper()).idle()
            assertNotNull(activity.biometricManager)
            assertNotNull(activity.redditApi)

            // plain fragment (HiltFragment): the listing MainActivity starts with
            val listing = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as MainFragment
            // The first listing is the front page, named by the my_front_page string.
            assertEquals(activity.getString(R.string.my_front_page), listing.requireArguments().getString("subreddit"))
            // The fragment and the activity hold the same object, not two copies.
            assertSame(activity.repository, listing.db)
            assertSame(activity.mediaDownloader, listing.utils)
            assertSame(activity.preferences, listing.prefs)
            assertNotNull(listing.audioManager)

            // dialog fragment (HiltComponentFragment)
            val dialog = MediaPrefDialog()
            // show() commits a transaction that runs only when the looper is idled.
            dialog.show(activity.supportFragmentManager, "media_pref")
            shadowOf(Looper.getMainLooper()).idle()
            assertSame(activity.preferences, dialog.prefs)
            assertSame(activity.redditApi, dialog.api)
        }
    }

    @Test
    fun settingsScreenAndDownloadServiceAreInjected() {
        // Created before any activity, so its fields come from the app-level graph alone.
        val service = Robolectric.buildService(DownloadService::class.java).create().get()

        Robolectric.buildActivity(SettingsMainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            shadowOf(Looper.getMainLooper()).idle()

            // preference fragment (HiltSettingsBaseFragment over SettingsBaseFragment)
            val host = activity.supportFragmentManager.findFragmentById(R.id.navFragment) as NavHostFragment
            // The nav host's primary navigation fragment is the settings screen it shows.
            val settings = host.childFragmentManager.primaryNavigationFragment as SettingsMainFragment
            assertSame(activity.preferences, settings.prefs)
            // The service and the fragment hold the same downloader, so it is one app-wide
            // instance.
            assertSame(service.mediaDownloader, settings.utils)
            assertNotNull(settings.okHttpClient)
            assertNotNull(settings.biometricManager)
        }
    }
}
