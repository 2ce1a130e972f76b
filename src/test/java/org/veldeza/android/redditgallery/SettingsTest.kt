/*
 * Drives SettingsMainActivity under Robolectric. Each test clicks preferences by key to move
 * through the screens of the activity's NavHostFragment, then checks the stored preference values
 * and repository contents that result. Some tests start the local HTTPS server, either to run
 * MainActivity's grid beside the settings or to serve the changelog and the OAuth authorize and
 * token endpoints. Dialogs are filled through the latest dialog Robolectric recorded. List
 * reordering is driven by calling the grid's ItemTouchHelper callback directly rather than by
 * touch events.
 */
package org.veldeza.android.redditgallery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.TwoStatePreference
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.download.RedditApi
import app.reddit.model.IgnoreItem
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.veldeza.android.redditgallery.fragments.SettingsBaseFragment
import standin.DataSet.USER
import standin.RedditStandIn

/** SettingsMainActivity, its sub-screens and the login screen. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms between tries, and returns
     * the first non-null value. This lets background network work post its result to the main
     * thread; if nothing arrives, the test fails with a timeout.
     */
    private fun <T> await(value: () -> T?): T {
        repeat(1000) {
            idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * The default intent opens the top screen; a test can instead pass the intent that
     * MainActivity started. The idle afterwards lets navigation put its first screen in place.
     */
    private fun settings(intent: Intent = Intent(app, SettingsMainActivity::class.java)) =
        Robolectric.buildActivity(SettingsMainActivity::class.java, intent).setup().get().also { idle() }

    /**
     * The visible screen is the nav host's primary navigation fragment; it changes after every
     * click that navigates.
     */
    private fun shown(settings: SettingsMainActivity) = (settings.supportFragmentManager
        .findFragmentById(R.id.navFragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    private fun screen(settings: SettingsMainActivity) = shown(settings) as SettingsBaseFragment

    private fun click(settings: SettingsMainActivity, key: String) {
        screen(settings).findPreference<Preference>(key)!!.performClick()
        idle()
    }

    /** Types into the latest dialog's R.id.item and confirms it. */
    private fun enter(text: String) {
        // Takes the most recently shown dialog in the app, so call it right after the click that
        // opens the dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.item)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun ignoreListEditorAddsADomainThatTheGridDrops() = RedditStandIn("unused").start().use { server ->
        prefs.edit().putString("access_token", server.state().issueAccessToken(USER)).putBoolean("thumbnail_asked", true).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val main = controller.get()
            fun urls() = (0 until main.repository.countPostData(false)).map { main.repository.getPostData(it, false).url }
            // Waits for the first page to arrive and requires an i.imgur.com link in it, so the
            // later check that the domain is gone proves something.
            assertTrue(await { urls().ifEmpty { null } }.any { "i.imgur.com" in it })

            main.findViewById<View>(R.id.settings).performClick()
            // The settings activity is built from the intent MainActivity started, as the app
            // would open it.
            val settings = settings(shadowOf(main).nextStartedActivity)
            click(settings, "ignore_list")
            click(settings, "domain_filter")
            screen(settings).requireView().findViewById<View>(R.id.fab).performClick()
            idle()
            // The padding checks that the entry is trimmed before it is stored.
            enter(" i.imgur.com ")
            // Domain-filter entries are ignore items of type 0.
            assertEquals(listOf("i.imgur.com"), main.repository.getIgnoreItems(0).map { it.item })

            // Reloading the front page applies the new ignore item to the posts stored for the
            // grid.
            main.openFrontpage()
            val after = await { urls().ifEmpty { null } }
            assertFalse(after.any { "i.imgur.com" in it })
        }
    }

    @Test
    fun favoritesImportAddsLowerCasedNewNamesOnly() {
        val settings = settings()
        click(settings, "favorites")
        val favorites = screen(settings)
        // A fresh repository has no favorites, and with none stored the edit entry is disabled.
        assertFalse(favorites.findPreference<Preference>("edit")!!.isEnabled)

        click(settings, "import")
        // Traced: " Art" becomes art, the "!" line is skipped, "PICS" becomes pics, "art " is a
        // duplicate of art and the empty last line is skipped, which leaves art and pics in input
        // order.
        enter(" Art\n!a comment\nPICS\nart \n")
        assertEquals(listOf("art", "pics"), favorites.db.getFavorites())
        // The import also sets favorite_sort_type to 1.
        assertEquals(1, prefs.getInt("favorite_sort_type", 0))
        assertTrue(favorites.findPreference<Preference>("edit")!!.isEnabled)
    }

    /** Drags the shown grid's item at [from] onto the one at [to], through the callback of the grid's ItemTouchHelper. */
    private fun drag(settings: SettingsMainActivity, from: Int, to: Int) {
        val grid = shown(settings).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // ItemTouchHelper adds itself to the RecyclerView as an item decoration when attached, so
        // exactly one must be found among the grid's decorations.
        val helper = (0 until grid.itemDecorationCount).map(grid::getItemDecorationAt).filterIsInstance<ItemTouchHelper>().single()
        // The callback is only reachable through ItemTouchHelper's private mCallback field, so it
        // is read by reflection.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // A single onMove from one position to another. In a two-column grid, position 2 sits one
        // row below 0, so moving a from 0 to 2 turns a b c d into b c a d.
        callback.onMove(grid, grid.findViewHolderForAdapterPosition(from)!!, grid.findViewHolderForAdapterPosition(to)!!)
        idle()
    }

    @Test
    fun aDragOneRowDownTheTwoColumnGridsStoresTheOrderShown() {
        val favorites = settings()
        val db = screen(favorites).db
        db.replaceFavorites(arrayListOf("a", "b", "c", "d"))
        click(favorites, "favorites")
        click(favorites, "edit")
        drag(favorites, 0, 2)
        // the edited list is stored when the screen is left
        favorites.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(listOf("b", "c", "a", "d"), db.getFavorites())

        listOf("a", "b", "c", "d").forEachIndexed { i, it -> db.upsertIgnoreItem(IgnoreItem(type = 0, position = i, item = it)) }
        // A new SettingsMainActivity, so navigation starts again from the top screen.
        val ignoreList = settings()
        click(ignoreList, "ignore_list")
        click(ignoreList, "domain_filter")
        drag(ignoreList, 0, 2)
        // Unlike favorites, the ignore list's new order is stored at once, without leaving the
        // screen.
        assertEquals(listOf("b", "c", "a", "d"), db.getIgnoreItems(0).map { it.item })
    }

    @Test
    fun theTwoDataSwitchesAreNeverBothOn() {
        val settings = settings()
        click(settings, "data_memory")
        // Each pair is (switch shown checked, value stored in preferences) for the two keys.
        fun checked() = listOf("low_quality_grid_image", "auto_data_saver_mode")
            .map { screen(settings).findPreference<TwoStatePreference>(it)!!.isChecked to prefs.getBoolean(it, false) }
        // Turning either switch on turns the other one off, both on screen and in preferences, in
        // either order.
        click(settings, "low_quality_grid_image")
        assertEquals(listOf(true to true, false to false), checked())
        click(settings, "auto_data_saver_mode")
        assertEquals(listOf(false to false, true to true), checked())
        click(settings, "low_quality_grid_image")
        assertEquals(listOf(true to true, false to false), checked())
    }

    @Test
    fun changelogShowsTheStandInsMarkdown() = RedditStandIn("unused").start().use {
        val settings = settings()
        click(settings, "changelog")
        val view = shown(settings).requireView()
        val text = await { view.findViewById<TextView>(R.id.markdownView).text.toString().ifEmpty { null } }
        // The markdown heading "# Changelog" is expected to be rendered as the plain line
        // "Changelog".
        assertTrue(text, text.startsWith("Changelog\n") && "First release" in text)
        assertEquals(View.GONE, view.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun loginEntryOpensTheLoginScreenThatStoresTheTokensFromTheStandIn() =
        RedditStandIn(RedditApi(app, prefs, OkHttpClient()).getClientId()).start().use { server ->
            val settings = settings()
            click(settings, "login")
            val started = shadowOf(settings).nextStartedActivity
            assertEquals(OAuth2Activity::class.java.name, started.component!!.className)
            val login = Robolectric.buildActivity(OAuth2Activity::class.java, started).setup().get()
            var loggedIn = false
            // Registered before the redirect is handled, so the logged_in broadcast cannot be sent
            // before anyone is listening.
            LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) { loggedIn = true }
            }, IntentFilter("logged_in"))

            // The WebView doesn't load here: the stand-in's authorize page answers with the redirect it would follow.
            val webView = login.findViewById<WebView>(R.id.webView)
            // Fetches the URL the WebView was told to load, without following redirects, so the
            // 302's Location holds the redirect URI with state and code.
            val page = OkHttpClient.Builder().followRedirects(false).build()
                .newCall(Request.Builder().url(shadowOf(webView).lastLoadedUrl).build()).execute()
            // Taken before the code is exchanged, as the base for the expiry check at the end.
            val start = System.currentTimeMillis()
            // Returning true means the app took over the redirect to exchange the code itself,
            // instead of letting the WebView load it.
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, page.header("Location")!!))

            await { if (login.isFinishing) true else null }
            assertTrue(loggedIn)
            assertEquals(USER, prefs.getString("username", null))
            assertEquals(USER, server.state().userOf(prefs.getString("access_token", null)).name)
            assertNotNull(prefs.getString("refresh_token", null))
            // The stored expiry must be about one hour (3,600,000 ms) after start, within a
            // 10-second tolerance.
            assertEquals(start + 3_600_000.0, prefs.getLong("expires_on", 0).toDouble(), 10_000.0)
        }
}
