/*
 * Runs RedditApi against Robolectric SharedPreferences and an OkHttpClient whose interceptor
 * records each request in sent and answers it with a 200 and an empty JSON object. The tests
 * switch behaviour by writing access_token into prefs. Without a token, votes are kept and read
 * back but nothing is sent. With a token, calls go out with authorization, modhash and user-agent
 * headers. Calls run on OkHttp's dispatcher threads, so a test waits on a latch or shuts the
 * dispatcher down before it reads sent.
 */
package app.download

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RedditApiTest {
    /**
     * The same store api was built with, so a value written here takes effect on api's next call.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Written from OkHttp's dispatcher threads, so reads that follow asynchronous calls take its
     * lock.
     */
    private val sent = mutableListOf<Request>()
    private lateinit var client: OkHttpClient
    private lateinit var api: RedditApi

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE)
        // answers every request itself, so nothing leaves the test
        client = OkHttpClient.Builder().addInterceptor { chain ->
            synchronized(sent) { sent.add(chain.request()) }
            // Response.Builder refuses to build without a request, protocol and message, so all
            // three are set; every path gets the same body.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("{}".toResponseBody()).build()
        }.build()
        api = RedditApi(context, prefs, client)
    }

    /**
     * Both callbacks throw, so this is passed only to calls that are expected never to complete.
     */
    private val failOnCall = object : Callback {
        override fun onFailure(call: Call, e: IOException) = throw AssertionError(e)
        override fun onResponse(call: Call, response: Response) = throw AssertionError("called")
    }

    @Test
    fun votesAreRecordedWithoutToken() {
        // An id that has never been voted on reads 0.
        assertEquals(0, api.getVote("t3_a"))
        api.upvote("t3_a")
        api.downvote("t3_b", failOnCall)
        // Each id keeps its own vote: an upvote reads 1 and a downvote reads -1.
        assertEquals(listOf(1, -1), listOf(api.getVote("t3_a"), api.getVote("t3_b")))
        api.unvote("t3_a")
        assertEquals(0, api.getVote("t3_a"))
        // There was no token, so none of the three vote changes was sent.
        assertTrue(sent.isEmpty())
    }

    @Test
    fun callsWithoutTokenReturnEarly() {
        // Starts at 0, so a -1 afterwards shows the callback ran with the no-token status.
        var status = 0
        var media: Boolean? = null
        api.setMediaEnabled(object : RedditApi.StatusCallback {
            override fun onStatus(statusCode: Int) { status = statusCode }
        })
        api.fetchMediaEnabled(object : RedditApi.BooleanCallback {
            override fun onResult(value: Boolean) { media = value }
        })
        assertEquals(-1, status)
        // The boolean callback gets false instead of being skipped, so media leaves null.
        assertEquals(false, media)

        api.hide("t3_a", failOnCall)
        api.save("t3_a", failOnCall)
        api.unsave("t3_a", failOnCall)
        api.subscribe("pics", failOnCall)
        api.fetchSubredditInfo("pics", failOnCall)
        api.fetchAccount(failOnCall)
        api.store_visits("t3_a", failOnCall)
        // These two take no callback; the only check on them is that their paths never appear in
        // sent.
        api.fetchSubscriptions()
        api.refreshToken()
        // with a token, a missing id still sends nothing
        prefs.edit().putString("access_token", "tok").commit()
        api.save(null, failOnCall)
        // With the token set, this is the single call expected on the wire.
        api.upvote("t3_c")
        // Shutting down the executor and awaiting termination lets any enqueued call finish before
        // sent is read; the client is rebuilt in setUp, so the dead executor does not affect other
        // tests.
        client.dispatcher.executorService.run {
            shutdown()
            awaitTermination(5, TimeUnit.SECONDS)
        }
        // Only the vote's path is present, so the null-id save and every token-less call above
        // sent nothing.
        synchronized(sent) { assertEquals(listOf("/api/vote"), sent.map { it.url.encodedPath }) }
    }

    @Test
    fun voteWithTokenSendsTheUserAgent() {
        // Both keys are set so that both the Authorization and the X-Modhash headers can be
        // checked.
        prefs.edit().putString("access_token", "tok").putString("modhash", "mh").commit()
        // downvote is asynchronous; the latch opens when the intercepted response reaches the
        // callback.
        val latch = CountDownLatch(1)
        api.downvote("t3_a", object : Callback {
            override fun onFailure(call: Call, e: IOException) {}
            override fun onResponse(call: Call, response: Response) = latch.countDown()
        })
        assertTrue(latch.await(5, TimeUnit.SECONDS))

        // single() also fails if more than one request was recorded.
        val request = synchronized(sent) { sent.single() }
        assertEquals("bearer tok", request.header("Authorization"))
        assertEquals("mh", request.header("X-Modhash"))
        assertEquals("Reddit Gallery/1.0 by sampledev", request.header("User-Agent"))
        // Repeated calls return the same instance, not a new string each time.
        assertSame(api.getUserAgent(), api.getUserAgent())
        // The form body is written into an okio Buffer and read back; the expected body holds the
        // direction field before the id, with -1 for a downvote.
        val body = Buffer().also { request.body!!.writeTo(it) }.readUtf8()
        assertEquals("dir=-1&id=t3_a", body)
    }
}
