/*
 * Each test logs in to a new RedditStandIn server by writing an issued access token and the
 * username into the default preferences. It then opens MainActivity, finds the first stored post
 * that a predicate accepts, clicks it, and passes ImagePagerActivity and the shown page to the
 * test body. Tests check votes and saves against the server's state, the local broadcasts for
 * saves and paging, the default fling actions, the browser link, the file-manager download path,
 * and ExoPlayer playback on gifv and video posts.
 */
package org.veldeza.android.redditgallery

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.database.DatabaseStore
import app.download.RedditApi
import app.reddit.model.SubredditData
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.veldeza.android.redditgallery.fragments.ImageViewFragment
import standin.DataSet.USER
import standin.MediaFiles
import standin.RedditStandIn

/** From the grid into the pager: the picture loads, votes and saves reach reddit, paging is reported, flings and downloads follow the settings. */
@RunWith(RobolectricTestRunner::class)
class ImagePagerTest {
    /**
     * The Robolectric application, shared by the server setup, the preferences and the local
     * broadcast manager.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The preferences that the app reads at launch, so writes made here before pagerOn starts
     * MainActivity are in effect.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    /** The pager's shown page once it is the post's. */
    private fun page(pager: ImagePagerActivity, title: String) = await {
        // The fragment manager also holds neighbouring pages, so the match needs both the resumed
        // state and the post's title in the description.
        pager.supportFragmentManager.fragments.firstOrNull {
            it is ImageViewFragment && it.isResumed && it.requireView().findViewById<TextView>(R.id.desc).text.toString() == title
        }
    }.requireView()

    /** Logged in at the stand-in, opens the pager from the front page's grid on the first post that [pick] takes. */
    private fun pagerOn(pick: (DatabaseStore, SubredditData) -> Boolean,
                        block: (server: RedditStandIn, pager: ImagePagerActivity, page: View, position: Int) -> Unit) =
        RedditStandIn(RedditApi(app, prefs, OkHttpClient()).getClientId()).start().use { server ->
            prefs.edit().putString("access_token", server.state().issueAccessToken(USER)).putString("username", USER).commit()
            // Built only after the token is written, so the listing loads while logged in.
            Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
                val db = main.get().repository
                val grid = main.get().findViewById<RecyclerView>(R.id.recyclerView)
                // a post on a later page is reached by scrolling to the grid's end, which loads the next one
                val position = await { (0 until db.countPostData(false)).firstOrNull { pick(db, db.getPostData(it, false)) }
                    .also { if (it == null) grid.scrollToPosition(grid.adapter!!.itemCount - 1) } }
                // Scrolling brings the row into layout so that its view holder exists.
                grid.scrollToPosition(position)
                // The holder appears only after the next layout pass, hence the await before the
                // click.
                await { grid.findViewHolderForAdapterPosition(position) }.itemView.performClick()
                // The grid's click only records the pager intent, which is then used to build the
                // activity.
                val intent = shadowOf(main.get()).nextStartedActivity
                assertEquals(ImagePagerActivity::class.java.name, intent.component!!.className)

                Robolectric.buildActivity(ImagePagerActivity::class.java, intent).setup().use { pager ->
                    block(server, pager.get(), page(pager.get(), db.getPostData(position, false).title), position)
                }
            }
        }

    /** The first plain picture. */
    private fun pagerOnAPicture(block: (server: RedditStandIn, pager: ImagePagerActivity, page: View, position: Int) -> Unit) =
        pagerOn({ db, post -> post.url.endsWith(".jpg") && db.getMediaMetadata(post.id).isEmpty() }, block)

    @Test
    fun pagerLoadsThePictureVotesSavesAndReportsPaging() = pagerOnAPicture { server, pager, view, position ->
        val db = pager.repository
        // The test waits for the loading circle to go and then checks that no failure view is
        // shown.
        await { if (view.findViewById<View>(R.id.activity_circle).visibility == View.GONE) true else null }
        assertEquals(View.GONE, view.findViewById<View>(R.id.loading_failed).visibility)

        val sent = mutableListOf<Intent>()
        // Collects every matching local broadcast, in order.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { sent.add(intent) }
        }
        // Listens for saves and for pager moves.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
            IntentFilter("saved").apply { addAction("view_pager_scrolled_down") })
        val name = db.getPostData(position, false).name
        view.findViewById<View>(R.id.upvote).performClick()
        view.findViewById<View>(R.id.save).performClick()
        // Both changes are checked on the server's state, not only in the views.
        await { if (server.state().vote(USER, name) == 1 && server.state().isSaved(USER, name)) true else null }
        // the grid stores the vote it colours the title with, and hears of the save
        assertEquals("true", db.getPostData(position, false).likes)
        // single() also shows that only the save was broadcast so far; save_type 1 comes with the
        // post's name.
        assertEquals(name to 1, sent.single().let { it.getStringExtra("name") to it.getIntExtra("save_type", -1) })

        // Moving one page forward sends a paging broadcast.
        pager.findViewById<ViewPager>(R.id.view_pager).currentItem = position + 1
        shadowOf(Looper.getMainLooper()).idle()
        // The newest broadcast is the one from the page change.
        val scrolled = sent.last()
        assertEquals("view_pager_scrolled_down", scrolled.action)
        assertEquals(position + 1, scrolled.getIntExtra("position", -1))
        // The default passed is true, so false here means the extra was sent as false.
        assertEquals(false, scrolled.getBooleanExtra("is_temporary", true))
    }

    @Test
    fun flingsDoTheDefaultSwipeActions() = pagerOnAPicture { server, pager, view, position ->
        val post = pager.repository.getPostData(position, false)
        // An upward fling upvotes the post by default; the test waits until the server records it.
        fling(view.findViewById(R.id.image), -100f)
        await { if (server.state().vote(USER, post.name) == 1) true else null }
        // A downward fling opens the post's URL with ACTION_VIEW.
        fling(view.findViewById(R.id.image), 100f)
        val browser = shadowOf(pager).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to post.url, browser.action to browser.dataString)
    }

    @Test
    fun openInBrowserKeepsTheLinksQuery() = pagerOn({ _, post -> "&" in post.url }) { _, pager, page, position ->
        page.findViewById<View>(R.id.open_browser).performClick()
        assertEquals(pager.repository.getPostData(position, false).url, shadowOf(pager).nextStartedActivity.dataString)
    }

    @Test
    fun downloadAsksForTheFileWithUseFileManagerOn() {
        // Set before pagerOn builds the activities, so they read the setting at startup.
        prefs.edit().putBoolean("use_file_manager", true).commit()
        pagerOnAPicture { _, pager, view, position ->
            view.findViewById<View>(R.id.download).performClick()
            val pick = shadowOf(pager).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CREATE_DOCUMENT to "image/*", pick.action to pick.type)
            // The chosen document is given as a URI literal under the app's provider authority.
            val chosen = Uri.parse("content://org.veldeza.android.redditgallery.provider/cache/chosen.jpg")
            // Delivers the picker's result back to the activity that asked for it.
            shadowOf(pager).receiveResult(pick, Activity.RESULT_OK, Intent().setData(chosen))
            val save = shadowOf(app).nextStartedService
            // The service gets the picked URI as data and the post's URL as the source.
            assertEquals(chosen to pager.repository.getPostData(position, false).url, save.data to save.getStringExtra("url"))
        }
    }

    @Test
    fun gifvAndVRedditPagesPlay() = pagerOn({ _, post -> post.title == "Dog discovers rolling down hills" }) { server, pager, gifv, _ ->
        fun plays(page: View, media: String) {
            // The player is attached later, so the test waits for it.
            val player = await { page.findViewById<PlayerView>(R.id.playerView).player }
            // prepared: the clip's duration is known (with no decoder here, no track plays and it ends soon after)
            await { if (player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_ENDED) true else null }
            // The duration is compared in milliseconds with the clip's length in seconds, as read
            // from the server's media.
            assertEquals(MediaFiles.seconds(server.state().media(media)) * 1000L, player.duration)
            assertEquals(View.GONE, page.findViewById<View>(R.id.loading_failed).visibility)
        }
        plays(gifv, "DogRoll42")
        val db = pager.repository
        val title = "Surfing a perfect wave, with sound"
        // Moves the pager to the video post by finding its index by title among the stored posts.
        pager.findViewById<ViewPager>(R.id.view_pager).currentItem = (0 until db.countPostData(false)).first { db.getPostData(it, false).title == title }
        plays(page(pager, title), "k8wave3surf")
    }
}
