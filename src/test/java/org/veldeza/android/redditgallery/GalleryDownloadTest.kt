/*
 * Starts a RedditStandIn server before each test and closes it after. The emulated public
 * directories are placed under external storage, so FileProvider can issue content URIs for files
 * saved there. The first test goes from MainActivity's grid through ImagePagerActivity into
 * GalleryActivity for a three-picture album. It saves pages through DownloadService, compares the
 * saved bytes with the server's, follows the completion notification, and covers auto-hiding
 * controls, edge taps and a save-as that survives activity recreation. The second test starts
 * DownloadService directly for a gifv link and a missing file. Helpers poll the main looper
 * through await and send synthetic touches.
 */
package org.veldeza.android.redditgallery

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.RedditApi
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.veldeza.android.redditgallery.fragments.ImageViewFragment
import standin.RedditStandIn
import java.io.File
import java.time.Duration

/** An album from the pager in GalleryActivity, and DownloadService saving media with its notifications. */
@RunWith(RobolectricTestRunner::class)
class GalleryDownloadTest {
    /**
     * getUriForFile and acquireContentProviderClient must both use this authority to reach the
     * same provider.
     */
    private companion object { const val AUTHORITY = "org.veldeza.android.redditgallery.provider" }
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: RedditStandIn

    @Before
    fun start() {
        // The server is given the client id that a RedditApi built on the default preferences
        // reports.
        server = RedditStandIn(RedditApi(app, PreferenceManager.getDefaultSharedPreferences(app), OkHttpClient()).getClientId()).start()
        // as on a device, the public folders lie inside the external storage (FileProvider's external-path)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // FileProvider caches its roots statically until its instance starts: start it, as a device does with the app
        app.contentResolver.acquireContentProviderClient(AUTHORITY)!!.close()
    }

    /**
     * JUnit runs this even when a test fails, so each test gets a new server.
     */
    @After
    fun stop() = server.close()

    /**
     * Polls every posted notification until one has this content title and returns it; await
     * throws after its roughly 300 steps.
     */
    private fun notification(title: String) = await {
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .firstOrNull { shadowOf(it).contentTitle == title }
    }

    /**
     * A DOWN and an UP 10 ms apart at (x, 10) in the view's coordinates; idling afterwards lets
     * the click or tap handlers run.
     */
    private fun tap(view: View?, x: Float) {
        val t = SystemClock.uptimeMillis()
        view!!.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 10f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Builds the service intent with the source url, the file name as title and the file's
     * provider URI as data, then creates the service and delivers one start command.
     */
    private fun download(url: String, file: File) {
        val intent = Intent(app, DownloadService::class.java).putExtra("url", url).putExtra("title", file.name)
            .setData(FileProvider.getUriForFile(app, AUTHORITY, file))
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun albumFromThePagerShowsItsPagesAndSavesTheShownOne() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
            val db = main.get().repository
            val grid = main.get().findViewById<RecyclerView>(R.id.recyclerView)!!
            // The value is null until the grid shows a post with exactly three media entries; that
            // post's adapter position is then returned.
            val position = await {
                (0 until grid.childCount).map { grid.getChildAdapterPosition(grid.getChildAt(it)) }
                    .firstOrNull { db.getMediaMetadata(db.getPostData(it, false).id).size == 3 }
            }
            val post = db.getPostData(position, false)
            val albums = db.getMediaMetadata(post.id)
            // only the first picture has a caption
            assertEquals(listOf("First of 3", null, null), albums.map { it.caption })
            // The click opens the pager; Robolectric records the intent instead of starting it, so
            // the test builds the activity from it.
            grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            Robolectric.buildActivity(ImagePagerActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().use { pager ->
                val page = await { pager.get().supportFragmentManager.fragments.firstOrNull { it is ImageViewFragment && it.isResumed } }
                // an album's swipe down does nothing by default (swipe_down_album), unlike a picture's
                fling(page.requireView().findViewById(R.id.image), 100f)
                // No activity was started, which shows the downward fling on an album page did
                // nothing.
                assertNull(shadowOf(pager.get()).nextStartedActivity)
                // A tap 10 px from the left edge opens the album in GalleryActivity.
                tap(page.requireView().findViewById(R.id.image), 10f)
                val intent = shadowOf(pager.get()).nextStartedActivity
                assertEquals(GalleryActivity::class.java.name, intent.component!!.className)

                Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().use { gallery ->
                    val activity = gallery.get()
                    val pages = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
                    val fab = activity.findViewById<View>(R.id.fab)!!
                    assertEquals(post.title, activity.supportActionBar!!.title.toString())
                    assertEquals(3, pages.adapter!!.itemCount)
                    // The subtitle is set after the pages lay out, so it is awaited; "1 of 3"
                    // means the first of the three pages.
                    assertEquals("1 of 3", await { activity.supportActionBar!!.subtitle }.toString())

                    // a tap in the middle shows the controls; the FAB saves the page into the download folder
                    val width = pages.width.toFloat()
                    // A tap at half the width lands in the middle, away from the edge zones.
                    tap(pages.getChildAt(0).findViewById(R.id.image), width / 2)
                    assertEquals(View.VISIBLE, fab.visibility)
                    fab.performClick()
                    // The FAB's save intent is only recorded, so the service is built and started
                    // from it by hand.
                    val save = shadowOf(app).nextStartedService
                    assertEquals(albums[0].url, save.getStringExtra("url"))
                    Robolectric.buildService(DownloadService::class.java, save).create().startCommand(0, 1)
                    val done = notification(app.getString(R.string.notif_download_complete_content_title))
                    // The saved file is named by the intent's EXTRA_TITLE and lies in the public
                    // Pictures folder.
                    val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        save.getStringExtra(Intent.EXTRA_TITLE)!!)
                    // The same URL is fetched again straight from the server to get the expected
                    // bytes.
                    val served = OkHttpClient().newCall(Request.Builder().url(albums[0].url).build()).execute().body!!.bytes()
                    assertArrayEquals(served, file.readBytes())
                    // tapping the notification opens the file
                    done.contentIntent.send()
                    shadowOf(Looper.getMainLooper()).idle()
                    val view = shadowOf(app).nextStartedActivity
                    // The notification's intent views the same content URI that the save was
                    // given.
                    assertEquals(Intent.ACTION_VIEW to save.data, view.action to view.data)
                    // the controls hide by themselves
                    await { if (fab.visibility != View.VISIBLE) true else null }

                    // right-edge tap with "left next, right next" pages on
                    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("edge_tap_type", "lnrn").commit()
                    // A tap 5 px from the right edge; with that setting it moves to the next page,
                    // index 1.
                    tap(pages.getChildAt(0).findViewById(R.id.image), width - 5)
                    val layout = pages.layoutManager as LinearLayoutManager
                    // The page change scrolls, so the test waits until page 1 is fully in view.
                    await { if (layout.findFirstCompletelyVisibleItemPosition() == 1) true else null }
                    // the page takes taps once its image has loaded
                    val second = pages.findViewHolderForAdapterPosition(1)!!.itemView
                    // A GONE progress bar marks the second page's image as loaded.
                    await { if (second.findViewById<View>(R.id.progressBar).visibility == View.GONE) true else null }
                    // a long press asks for the file to save into
                    tap(second.findViewById(R.id.image), width / 2)
                    assertEquals(View.VISIBLE, fab.visibility)
                    // A long press asks for a target file through the system document picker,
                    // started for a result.
                    fab.performLongClick()
                    val pick = shadowOf(activity).nextStartedActivityForResult
                    assertEquals(Intent.ACTION_CREATE_DOCUMENT to "image/*", pick.intent.action to pick.intent.type)
                    // A content URI for a file in the cache dir, which the test uses as the picked
                    // document.
                    val chosen = FileProvider.getUriForFile(app, AUTHORITY, File(app.cacheDir, "chosen.jpg"))
                    // the system may recreate the activity while the picker is open
                    gallery.recreate()
                    shadowOf(gallery.get()).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, Intent().setData(chosen))
                    val saveAs = shadowOf(app).nextStartedService
                    // The second page's URL goes into the picked document, not the first page's.
                    assertEquals(chosen to albums[1].url, saveAs.data to saveAs.getStringExtra("url"))
                }
            }
        }
    }

    @Test
    fun gifvIsFetchedAsMp4AndA404ReportsItsCodeAndDeletesTheFile() {
        // The target name ends in .mp4 because the gifv link is fetched as an MP4.
        val clip = File(app.cacheDir, "clip.mp4")
        download("https://i.imgur.com/DogRoll42.gifv", clip)
        notification(app.getString(R.string.notif_download_complete_content_title))
        // The server saw the same name with .mp4 in place of .gifv.
        assertEquals("/DogRoll42.mp4", server.takeRequest(5).path)
        // Reads four bytes at offset 4, where an MP4 file's first box states its type.
        assertEquals("ftyp", String(clip.readBytes(), 4, 4))

        // Pre-filled, so its absence afterwards shows the failed download removed the file rather
        // than never creating it.
        val missing = File(app.cacheDir, "missing.jpg").apply { writeText("partial") }
        download("https://i.redd.it/nothing_here.jpg", missing)
        // The failure notification's title includes the HTTP status code 404.
        notification(app.getString(R.string.notif_download_failed_code, 404))
        assertFalse(missing.exists())
    }
}
