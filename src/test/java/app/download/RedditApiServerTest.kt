/*
 * Robolectric tests that drive RedditApi with a real OkHttpClient against a RedditStandIn server;
 * state() exposes that server's data, so a test can set things up there and check what each call
 * changed. Every test starts the server with the client id taken from the api and closes it
 * afterwards. await, result and status turn RedditApi's asynchronous callbacks and broadcasts into
 * plain values the tests can assert on.
 */
package app.download

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.DataSet.USER
import standin.RedditStandIn
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** RedditApi against the stand-in for reddit's servers, reached by the real host names (pom.xml test.net.argLine). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // RedditApi needs only a Context
class RedditApiServerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("reddit_api_test", Context.MODE_PRIVATE)
    private val api = RedditApi(context, prefs, OkHttpClient())
    private lateinit var clientId: String
    private lateinit var server: RedditStandIn
    /**
     * A getter, so each use asks the server for its state again.
     */
    private val state get() = server.state()

    @Before
    fun start() {
        // the stand-in knows the app by the client id RedditApi's own credentials code gives
        clientId = api.getClientId()
        server = RedditStandIn(clientId).start()
    }

    @After
    fun stop() = server.close()

    /**
     * commit writes synchronously, so the token is in place before the next api call reads it.
     */
    private fun logIn() = prefs.edit().putString("access_token", state.issueAccessToken(USER)).commit()

    /**
     * Up to 1000 tries of 10 ms each, about 10 seconds; each try first runs the work posted to the
     * main looper, then returns the first non-null value.
     */
    private fun <T> await(value: () -> T?): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * Waits up to 10 seconds for the first value; on a timeout, !! fails the test.
     */
    private fun <T> result(send: (LinkedBlockingQueue<T>) -> Unit): T =
        LinkedBlockingQueue<T>().also(send).poll(10, TimeUnit.SECONDS)!!

    /**
     * Yields -1 when the call fails without a response; otherwise yields the HTTP code and closes
     * the response.
     */
    private fun status(send: (Callback) -> Unit): Int = result { codes ->
        send(object : Callback {
            override fun onFailure(call: Call, e: IOException) { codes.add(-1) }
            override fun onResponse(call: Call, response: Response) = response.use { codes.add(it.code); Unit }
        })
    }

    @Test
    fun refreshTokenStoresTheNewTokenAndARefusedOneLogsOut() {
        // The refresh token is issued for USER and this app's client id and stored next to the
        // username.
        val refreshToken = state.issueRefreshToken(USER, clientId)
        prefs.edit().putString("refresh_token", refreshToken).putString("username", USER).commit()
        val start = System.currentTimeMillis()
        api.refreshToken()
        val token = await { prefs.getString("access_token", null) }
        assertEquals(USER, state.userOf(token).name)
        // The new token should expire about an hour later: start plus 3,600,000 ms, with 10
        // seconds of slack.
        assertEquals(start + 3_600_000.0, prefs.getLong("expires_on", 0).toDouble(), 10_000.0)

        // Once the token is revoked the server refuses the refresh, and the api clears every
        // preference, which logs the user out.
        state.revokeRefreshToken(refreshToken)
        api.refreshToken()
        await { if (prefs.all.isEmpty()) true else null }
    }

    @Test
    fun votesSavesHidesSubscriptionsAndVisitsReachTheServer() {
        logIn()
        // The first two posts' ids, turned into fullnames with the t3_ prefix.
        val (a, b) = state.posts().take(2).map { "t3_" + it.id }
        assertEquals(200, status { api.upvote(a, it) })
        assertEquals(200, status { api.save(b, it) })
        assertEquals(200, status { api.hide(a, it) })
        assertEquals(200, status { api.subscribe("NSFW_Art", it) })
        // Visits are sent as one comma-joined list of fullnames.
        assertEquals(200, status { api.store_visits("$a,$b", it) })
        assertEquals(1, state.vote(USER, a))
        assertTrue(state.isSaved(USER, b) && state.isHidden(USER, a) && state.isSubscribed(USER, "NSFW_Art"))
        assertTrue(state.isVisited(USER, a) && state.isVisited(USER, b))
    }

    @Test
    fun fetchSubscriptionsPagesThroughAndThenBroadcastsTheMultis() {
        logIn()
        val user = state.user(USER)
        // Adds 120 subscriptions, so the fetch has to follow the listing across several pages.
        for (i in 1..120) state.subscribe(user, state.addSubreddit("Extra$i", "Extra", i, false, "#000000", "").name, true)
        // A linked map keeps the order in which the broadcasts arrive.
        val broadcasts = linkedMapOf<String, List<String>?>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts[intent.action!!] = intent.getStringArrayListExtra(KEY_SUBSCRIBED)
            }
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(ACTION_SUBSCRIBER))
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(ACTION_GET_MULTIS))
        api.fetchSubscriptions()
        // The multis broadcast comes last, so waiting for it means both have been received.
        await { broadcasts[ACTION_GET_MULTIS] }
        assertEquals(listOf(ACTION_SUBSCRIBER, ACTION_GET_MULTIS), broadcasts.keys.toList())
        val names = broadcasts[ACTION_SUBSCRIBER]!!
        // 124 names: the 120 added here plus 4 the server already had the user subscribed to.
        assertEquals(124, names.size)
        // Names are lower-cased and sorted as text, so extra10 and extra100 come before extra2.
        assertEquals(listOf("art", "extra1", "extra10", "extra100"), names.take(4))
        // Each multi is sent as "!name:" followed by its subreddits joined with "+".
        assertEquals(listOf("!favorites:pics+Art", "!motion:gifs+videos"), broadcasts[ACTION_GET_MULTIS])

        // a subreddit left since is not listed by the next fetch
        state.subscribe(user, "Extra1", false)
        broadcasts.clear()
        api.fetchSubscriptions()
        await { broadcasts[ACTION_GET_MULTIS] }
        assertEquals(names - "extra1", broadcasts[ACTION_SUBSCRIBER])
    }

    @Test
    fun mediaPrefsReportTheServerStateAndStatus() {
        // enabled and enable turn the callbacks into values, through result.
        fun enabled() = result<Boolean> { q -> api.fetchMediaEnabled(object : RedditApi.BooleanCallback {
            override fun onResult(value: Boolean) { q.add(value) } }) }
        fun enable() = result<Int> { q -> api.setMediaEnabled(object : RedditApi.StatusCallback {
            override fun onStatus(statusCode: Int) { q.add(statusCode) } }) }
        // Logged out, the setting reads false and enabling yields -1.
        assertEquals(false, enabled())
        assertEquals(-1, enable())
        // An access token the server does not know gets a 401.
        prefs.edit().putString("access_token", "unknown").commit()
        assertEquals(401, enable())
        logIn()
        // Once logged in, the setting is off until enable returns 200; the server then holds "on"
        // for media, and the next read is true.
        assertEquals(false, enabled())
        assertEquals(200, enable())
        assertEquals("on", state.pref(USER, "media").asString)
        assertEquals(true, enabled())
    }
}
