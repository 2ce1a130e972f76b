/*
 * Robolectric tests of MediaDownloader using a real OkHttpClient against a MockWebServer that is
 * started before each test and shut down after it. Responses are queued on the server and served
 * in order, and files are created in a TemporaryFolder. failure captures whatever a call throws,
 * so a test can check the exception's type or the status code it carries. The tests cover file
 * names, extensions, stream copying, delete results, JSON and text fetches, and downloads with
 * progress reports.
 */
package app.download

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaDownloaderTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val server = MockWebServer()
    private lateinit var downloader: MediaDownloader

    @Before
    fun setUp() {
        server.start()
        downloader = MediaDownloader(OkHttpClient(), RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * The AssertionError is thrown outside the try, so this helper's own catch cannot swallow it
     * when the block succeeds.
     */
    private fun <T> failure(block: () -> T): Throwable {
        try {
            block()
        } catch (e: Throwable) {
            return e
        }
        throw AssertionError("no failure")
    }

    @Test
    fun buildFileNameReplacesInvalidCharsAndDotsAndTruncates() {
        // ':', '?', '/', '.' and '%' each become '_', while the space is kept.
        assertEquals("a_b_c_d_e 50_", downloader.buildFileName("a:b?c/d.e 50%"))
        // Names are cut to 200 characters by default; a limit above 200 is rejected.
        assertEquals("x".repeat(200), downloader.buildFileName("x".repeat(250)))
        // With a limit of 3, "ab.cd" becomes "ab_cd" and is then cut to "ab_".
        assertEquals("ab_", downloader.buildFileName("ab.cd", 3))
        assertTrue(failure { downloader.buildFileName("a", 201) } is IllegalArgumentException)
    }

    @Test
    fun guessExtensionKeepsTheDotAndMapsVideoContainersToMp4() {
        // The extension from the url wins over the default and keeps its dot; ".gifv" maps to
        // ".mp4" even with no default.
        assertEquals(".png", downloader.guessExtension("https://i.redd.it/pic.png", ".jpg"))
        assertEquals(".mp4", downloader.guessExtension("https://i.imgur.com/clip.gifv", null))
    }

    @Test
    fun writeStreamToFileCopiesEveryByte() {
        // 5000 bytes whose values wrap around every 256 positions.
        val data = ByteArray(5000) { it.toByte() }
        val f = tmp.newFile()
        downloader.writeStreamToFile(ByteArrayInputStream(data), f, false)
        assertArrayEquals(data, f.readBytes())

        // A null stream throws IllegalArgumentException.
        assertTrue(failure { downloader.writeStreamToFile(null, f, false) } is IllegalArgumentException)
    }

    @Test
    fun deleteResults() {
        val f = tmp.newFile().apply { writeBytes(ByteArray(42)) }
        // deleteFile returns the number of bytes it removed: 42 the first time, 0 once the file is
        // gone or for null.
        assertEquals(42L, downloader.deleteFile(f))
        assertFalse(f.exists())
        assertEquals(0L, downloader.deleteFile(f))
        assertEquals(0L, downloader.deleteFile(null))

        // A null uri gives -1, which differs from the 0 of a failed delete.
        assertEquals(-1L, downloader.deleteUri(null))
        Robolectric.setupContentProvider(RowsProvider::class.java, "rows")
        assertEquals(2L, downloader.deleteUri(Uri.parse("content://rows/a")))
        // the provider's failure is logged and nothing counts as deleted
        assertEquals(0L, downloader.deleteUri(Uri.parse("content://rows/locked")))
    }

    /**
     * Reports 2 deleted rows for any uri, and throws SecurityException for one whose last segment
     * is "locked".
     */
    class RowsProvider : ContentProvider() {
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
            if (uri.lastPathSegment == "locked") throw SecurityException("locked") else 2

        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun fetchJsonSendsHeadersAndTurnsErrorStatusIntoErrorObject() {
        server.enqueue(MockResponse().setBody("""{"data":{"after":null}}"""))
        server.enqueue(MockResponse().setResponseCode(429).setBody("""{"message":"slow down"}"""))

        // The header map is sent with the request, and the 200 body is parsed into a JSON object.
        val json = downloader.fetchJson(server.url("/r/pics.json").toString(), mapOf("User-Agent" to "ua/1")).blockingGet()
        assertTrue(json.getAsJsonObject("data").get("after").isJsonNull)
        assertEquals("ua/1", server.takeRequest().getHeader("User-Agent"))

        // An error status is not thrown; the result holds one key, "error", whose value is the
        // status code, so the body's message is dropped.
        val error = downloader.fetchJson(server.url("/x").toString()).blockingGet()
        assertEquals(setOf("error"), error.keySet())
        assertEquals(429, error.get("error").asInt)
    }

    @Test
    fun fetchTextReadsTheBodyAndFailsWithTheStatusCode() {
        // The non-ASCII character must come back intact.
        server.enqueue(MockResponse().setBody("<html>é</html>"))
        server.enqueue(MockResponse().setResponseCode(503))

        assertEquals("<html>é</html>", downloader.fetchText(server.url("/").toString()).blockingGet())
        // The failure reaches blockingGet wrapped, so the 503 is read from its cause.
        val e = failure { downloader.fetchText(server.url("/").toString()).blockingGet() }
        assertEquals(503, (e.cause as MediaDownloader.DownloadException).statusCode)
    }

    @Test
    fun downloadToFileReportsProgressToTheListener() {
        val data = ByteArray(100_000) { (it % 251).toByte() }
        server.enqueue(MockResponse().setBody(okio.Buffer().write(data)))
        server.enqueue(MockResponse().setResponseCode(404))
        val progress = mutableListOf<Long>()
        var finished = false
        // Every update must report the full 100,000-byte content length; the listener records each
        // byte count and notes the done call.
        val listener = object : ProgressResponseBody.ProgressListener {
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                assertEquals(data.size.toLong(), contentLength)
                progress.add(bytesRead)
                if (done) finished = true
            }
        }

        val f = File(tmp.root, "out.bin")
        // The call resolves to the same file it was given, and the file holds every byte.
        assertEquals(f, downloader.downloadToFile(server.url("/a.bin").toString(), f, listener).blockingGet())
        assertArrayEquals(data, f.readBytes())
        assertTrue(progress.size > 1 && finished)
        // Progress comes in more than one step, never goes backwards, and ends at the full size.
        assertEquals(progress.sorted(), progress)
        assertEquals(data.size.toLong(), progress.last())

        // A 404 without a listener fails with a DownloadException that carries the status.
        val e = failure { downloader.downloadToFile(server.url("/b.bin").toString(), f).blockingGet() }
        assertEquals(404, (e.cause as MediaDownloader.DownloadException).statusCode)
    }
}
