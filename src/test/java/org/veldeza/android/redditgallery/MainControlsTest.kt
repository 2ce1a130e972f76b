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
import org.junit.After
import org.junit.Assert.assertEquals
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

/** activity_main's drawers and buttons, against the reddit stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainControlsTest {
    // no token exchange happens here, so the stand-in needs no real client id
    private val server = RedditStandIn("unused").start()
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val activity get() = controller.get()

    @Before
    fun logInAndStart() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("access_token", server.state().issueAccessToken(USER)).putBoolean("thumbnail_asked", true).commit()
        controller.setup()
    }

    @After
    fun stop() {
        controller.close()
        server.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The path and query of the next listing request MainFragment sends for this path. */
    private fun requested(path: String): String {
        while (true) {
            idle()
            val url = server.takeRequest(10)?.requestUrl ?: throw AssertionError("no request for $path")
            if (url.encodedPath == path) return url.query!!
        }
    }

    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.content_frame)!!.requireArguments().getString("subreddit")

    private fun entries(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) }

    private fun tap(list: ListView, entry: String) {
        list.performItemClick(null, entries(list).indexOf(entry), 0)
        idle()
    }

    @Test
    fun sortDialogChoiceReloadsTheListingWithThatSort() {
        requested("/hot")
        activity.findViewById<View>(R.id.sort_and_links).performClick()
        idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("SortDialogFragment") as SortDialogFragment).dialog as AlertDialog
        dialog.findViewById<Spinner>(R.id.sort_by)!!.setSelection(4)
        dialog.findViewById<Spinner>(R.id.links_from)!!.setSelection(2)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEquals("raw_json=1&limit=100&sort=top&t=week", requested("/top"))
        assertEquals("week", activity.repository.getSortOrder(shown()).linksFrom)
    }

    @Test
    fun favoritesListOpensAFavoriteAndTheStarTogglesTheShownOne() {
        val favorites = activity.findViewById<ListView>(R.id.left_list_view)
        activity.repository.replaceFavorites(arrayListOf("art", "pics"))
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("favorites_updated"))
        idle()
        tap(favorites, "pics")
        assertEquals("pics", shown())
        requested("/r/pics/hot.json")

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
        repeat(1000) { if (subscribed.adapter.count < 6) { idle(); Thread.sleep(10) } }
        assertEquals(listOf("art", "gifs", "pics", "videos", "!favorites:pics+Art", "!motion:gifs+videos"), entries(subscribed))
        assertEquals(listOf("art", "gifs", "pics", "videos"), activity.repository.getSubscribedSubreddits())
        tap(subscribed, "!motion:gifs+videos")
        assertEquals("gifs+videos", shown())
    }
}
