package org.veldeza.android.redditgallery

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.reddit.model.IgnoreItem
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.RedditStandIn

/** MainFragment's grid, launched from MainActivity, against the stand-in for reddit's servers. */
@RunWith(RobolectricTestRunner::class)
class MainGridTest {
    private lateinit var server: RedditStandIn

    @Before
    fun start() {
        server = RedditStandIn("no-login").start() // the front page needs no login
    }

    @After
    fun stop() = server.close()

    /** The stand-in's front page, page by page, as the app asks for it (limit=100). */
    private fun frontPage(): List<List<JsonObject>> {
        val pages = mutableListOf<List<JsonObject>>()
        var after: String? = null
        do {
            val url = "https://www.reddit.com/.json?raw_json=1&limit=100" + (after?.let { "&after=$it" } ?: "")
            val data = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
                .use { JsonParser.parseString(it.body!!.string()) }.asJsonObject.getAsJsonObject("data")
            pages += data.getAsJsonArray("children").map { it.asJsonObject.getAsJsonObject("data") }
            after = data.get("after").takeUnless { it.isJsonNull }?.asString
        } while (after != null)
        return pages
    }

    /** Self posts are no pictures; the ignore list drops the rest it names. */
    private fun shown(posts: List<JsonObject>, ignored: (JsonObject) -> Boolean) =
        posts.filter { !it.get("is_self").asBoolean && !ignored(it) }.map { it.get("title").asString }

    /** Launches MainActivity with an ignore item stored first, and returns its grid. */
    private fun launch(ignore: IgnoreItem): Pair<MainActivity, RecyclerView> {
        // The ignore item is stored after create() but before start(), so the first listing the
        // grid loads is already filtered.
        val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java)
        val activity = controller.create().get()
        activity.repository.upsertIgnoreItem(ignore)
        controller.start().resume().visible()
        return activity to activity.findViewById(R.id.recyclerView)
    }

    /** Waits (bounded) for the grid to hold size posts, and returns their titles in grid order. */
    private fun awaitGrid(activity: MainActivity, grid: RecyclerView, size: Int): List<String> {
        // This waits for up to about 10 s, 500 × 20 ms. The titles are then read from the
        // repository, not from the adapter.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (grid.adapter!!.itemCount == size) {
                // the grid's list as the pager reads it by position
                val db = activity.repository
                return (0 until db.countPostData(false)).map { db.getPostData(it, false).title }
            }
            Thread.sleep(20)
        }
        throw AssertionError("the grid holds ${grid.adapter!!.itemCount} posts, not $size")
    }

    @Test
    fun gridShowsTheFrontPageLessIgnoredTitlesAndScrollingLoadsTheNextPage() {
        // Only the first two pages are used. With limit=100, the 120 daily photos put the front
        // page over one page.
        val (page1, page2) = frontPage()
        // This matches "Daily photo #1", #10 to #19 and #100 to #120, which is 32 posts,
        // case-insensitively.
        val ignored = { post: JsonObject -> post.get("title").asString.lowercase().contains("photo #1") }
        val (activity, grid) = launch(IgnoreItem(type = 2, item = "Photo #1"))

        val first = shown(page1, ignored)
        assertTrue(first.size in 50 until page1.size) // enough for one page: no second one yet
        assertEquals(first, awaitGrid(activity, grid, first.size))

        // Showing the last post makes the grid ask for the next page.
        grid.scrollToPosition(first.size - 1)
        assertEquals(first + shown(page2, ignored), awaitGrid(activity, grid, first.size + shown(page2, ignored).size))
    }

    @Test
    fun pagesChainUntilEnoughPostsPassTheFilters() {
        val (page1, page2) = frontPage()
        val ignored = { post: JsonObject -> post.get("subreddit").asString == "pics" }
        // The subreddit is named "PICS" here, while the posts say "pics", so the app's match must
        // ignore case.
        val (activity, grid) = launch(IgnoreItem(type = 1, item = "PICS"))

        val all = shown(page1 + page2, ignored)
        // Without pics, page 1 leaves too few posts, so the app must fetch page 2 on its own,
        // without any scrolling.
        assertTrue(shown(page1, ignored).size < all.size) // some are only on the second page
        assertEquals(all, awaitGrid(activity, grid, all.size))
    }
}
