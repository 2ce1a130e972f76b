/*
 * Runs MainActivity under Robolectric against a local HTTPS server holding a seeded reddit user,
 * with that user's bearer token written to preferences before each start. Each test clicks drawer
 * lists and buttons, then checks what the UI shows, what the repository stores and which listing
 * URL the app requests next. requested() drains the server's request queue until a matching path
 * appears, so requests on other paths are discarded and the order of the waits matters. The main
 * looper is idled after each interaction so that posted UI work and callbacks run before the next
 * check.
 */
package org.veldeza.android.redditgallery

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import app.download.RedditApi
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.veldeza.android.redditgallery.fragments.SortDialogFragment
import standin.DataSet.USER
import standin.RedditStandIn

/** activity_main's drawers and buttons, and the listing's token handling, against the reddit stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainControlsTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    /**
     * The server must accept this id in the app's Basic credentials, so it is taken from the app's
     * own RedditApi rather than written out.
     */
    private val clientId = RedditApi(RuntimeEnvironment.getApplication(), prefs, OkHttpClient()).getClientId()
    private val server = RedditStandIn(clientId).start()
    /**
     * Only built here; setup() in logInAndStart creates and resumes it, so activity must not be
     * read before then.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val activity get() = controller.get()

    @Before
    fun logInAndStart() {
        // Written with commit() before setup() so the activity's first create and resume already
        // see a logged-in user.
        prefs.edit()
            .putString("access_token", server.state().issueAccessToken(USER)).putBoolean("thumbnail_asked", true).commit()
        controller.setup()
    }

    @After
    fun stop() {
        // The activity is closed before the server so that its teardown does not run against a
        // closed port.
        controller.close()
        server.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The path and query of the next listing request MainFragment sends for this path. */
    private fun requested(path: String): String {
        // Takes requests in the order the server served them and drops each one on another path,
        // such as media or thumbnail fetches. A dropped request is gone, so a later requested()
        // for it will not find it. Each take waits up to 10 seconds, and a miss fails the test.
        while (true) {
            idle()
            // Idling first lets main-thread work that sends the request run before the wait
            // starts.
            val url = server.takeRequest(10)?.requestUrl ?: throw AssertionError("no request for $path")
            if (url.encodedPath == path) return url.query!!
        }
    }

    /**
     * The subreddit argument of the fragment in content_frame, i.e. the listing on screen.
     */
    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.content_frame)!!.requireArguments().getString("subreddit")

    private fun entries(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) }

    private fun tap(list: ListView, entry: String) {
        // The position is looked up through the adapter, so the entry must be in the list.
        list.performItemClick(null, entries(list).indexOf(entry), 0)
        idle()
    }

    @Test
    fun sortDialogChoiceReloadsTheListingWithThatSort() {
        // Consumes the first front-page request, so the reload below cannot be mistaken for it.
        requested("/hot")
        activity.findViewById<View>(R.id.sort_and_links).performClick()
        idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("SortDialogFragment") as SortDialogFragment).dialog as AlertDialog
        // Index 4 of sort_by and index 2 of links_from; the assertion below expects these to
        // become sort=top and t=week.
        dialog.findViewById<Spinner>(R.id.sort_by)!!.setSelection(4)
        dialog.findViewById<Spinner>(R.id.links_from)!!.setSelection(2)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEquals("raw_json=1&limit=100&sort=top&t=week", requested("/top"))
        // Checks that the choice is also stored for the shown subreddit, not just sent once.
        assertEquals("week", activity.repository.getSortOrder(shown()).linksFrom)
    }

    @Test
    fun favoritesListOpensAFavoriteAndTheStarTogglesTheShownOne() {
        val favorites = activity.findViewById<ListView>(R.id.left_list_view)
        activity.repository.replaceFavorites(arrayListOf("art", "pics"))
        // The repository is changed directly, so the drawer only refreshes its list on this
        // broadcast.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("favorites_updated"))
        idle()
        tap(favorites, "pics")
        assertEquals("pics", shown())
        requested("/r/pics/hot.json")

        // The first star click removes the shown subreddit, pics, from the favorites, and the
        // second adds it back after art.
        activity.findViewById<View>(R.id.favorite_sub).performClick()
        idle()
        assertEquals(listOf("art"), entries(favorites))
        activity.findViewById<View>(R.id.favorite_sub).performClick()
        idle()
        assertEquals(listOf("art", "pics"), activity.repository.getFavorites())
    }

    @Test
    fun syncListsTheSubscriptionsAndMultis() {
        val subscribed = activity.findViewById<ListView>(R.id.right_drawer_list_view)
        activity.findViewById<View>(R.id.syncBtn).performClick()
        // Sync runs over the network, so this polls up to 1000 times with 10 ms sleeps and stops
        // idling once all six entries are in.
        repeat(1000) { if (subscribed.adapter.count < 6) { idle(); Thread.sleep(10) } }
        // The four subscriptions come lowercased, followed by each multi as "!name:" and its
        // subreddits joined by "+".
        assertEquals(listOf("art", "gifs", "pics", "videos", "!favorites:pics+Art", "!motion:gifs+videos"), entries(subscribed))
        assertEquals(listOf("art", "gifs", "pics", "videos"), activity.repository.getSubscribedSubreddits())
        tap(subscribed, "!motion:gifs+videos")
        assertEquals("gifs+videos", shown())
    }

    @Test
    fun resumeRefreshesAnExpiredToken() {
        val token = prefs.getString("access_token", null)
        prefs.edit().putString("refresh_token", server.state().issueRefreshToken(USER, clientId))
            .putLong("expires_on", System.currentTimeMillis() - 1000).commit()
        // Resuming with an expiry one second in the past is what should make the app use the
        // refresh token.
        controller.pause().resume()
        // Waits until the stored access token is no longer the one issued in logInAndStart.
        val refreshed = await { prefs.getString("access_token", null).takeIf { it != token } }
        assertEquals(USER, server.state().userOf(refreshed).name)
    }

    @Test
    fun aRefusedTokenIsDroppedAndTheListingAskedForOnceMoreOnly() {
        requested("/hot")
        // The server never issued "refused", so it answers 401; the username makes openSaved build
        // /user/gallery_tester/saved.
        prefs.edit().putString("access_token", "refused").putString("username", USER).commit()
        activity.openSaved()
        // Two saved requests are expected, the refused one and one retry after the token is
        // dropped.
        requested("/user/$USER/saved")
        requested("/user/$USER/saved")
        // Then three more takes of up to one second each, none of which may ask for the saved
        // listing again.
        repeat(3) {
            idle()
            val url = server.takeRequest(1)?.requestUrl
            assertFalse("asked again: $url", url?.encodedPath == "/user/$USER/saved")
        }
    }
}
