/*
 * Wraps Reddit's OAuth web API for a signed-in user, reading the access token, refresh token and
 * modhash from the shared preferences it is given. Most actions build a request with the same
 * bearer, modhash and User-Agent headers, enqueue it on the injected OkHttp client, and pass the
 * response to the caller's callback or to the shared defaultCallback. Any action that needs the
 * access token sends nothing when none is stored. refreshToken instead posts to the token endpoint
 * through its own client, whose TokenAuthenticator answers the 401 challenge with Basic
 * credentials, and writes the new token and expiry back to preferences. fetchSubscriptions pages
 * through the user's subreddits, then fetches multireddits, and reports both lists as local
 * broadcasts rather than through callbacks.
 */
package app.download

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.content.edit
import okhttp3.Authenticator
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route
import org.json.JSONException
import org.json.JSONObject
import org.veldeza.android.redditgallery.R
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.IOException
import org.veldeza.android.redditgallery.util.ErrorLogger
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Local broadcast action for the subscribed-subreddit list. Its KEY_SUBSCRIBED extra holds the
 * sorted, lowercased names on success, or null when the fetch failed.
 */
const val ACTION_SUBSCRIBER = "mine/subscriber"
const val KEY_SUBSCRIBED = "subscribed"
/**
 * Local broadcast action for the multireddit list. It uses the same KEY_SUBSCRIBED extra, which is
 * null on failure and an empty list when the user has no multis.
 */
const val ACTION_GET_MULTIS = "mine/multi"

class RedditApi(private val context: Context, private val prefs: SharedPreferences,
                private val okHttpClient: OkHttpClient) {

    /**
     * Cache for getUserAgent. It is built on first use and then reused for every request from this
     * object.
     */
    private var userAgent: String? = null

    /**
     * Fullname to vote direction (-1, 0 or 1). It holds only the votes cast through this object
     * and is never loaded from the server.
     */
    private val votes = hashMapOf<String, Int>()

    /**
     * Subscribed subreddits keyed by display_name, each mapped to that subreddit's "data" object.
     * Pages of fetchSubscriptions add to it, and a first-page fetch clears it.
     */
    private val subscriptions = hashMapOf<String, JsonObject>()

    /**
     * Gets the current vote status.
     *
     * @param id full name
     * @return -1 = downvote; 0 = unvote; 1 = upvote
     */
    fun getVote(id: String): Int {
        // An id never voted on through this object reads as 0, the same as an explicit unvote.
        return votes[id] ?: 0
    }

    /** Updates the vote for the link */
    fun upvote(id: String, callback: Callback? = null) {
        // The local vote is recorded right after the request is enqueued and does not wait for its
        // result. It is also recorded when sendVote sent nothing because no access token is
        // stored.
        sendVote(1, id, callback)
        votes[id] = 1
    }

    /** Updates the vote for the link */
    fun downvote(id: String, callback: Callback? = null) {
        sendVote(-1, id, callback)
        votes[id] = -1
    }

    /** Updates the vote for the link */
    fun unvote(id: String, callback: Callback? = null) {
        sendVote(0, id, callback)
        votes[id] = 0
    }

    /**
     * Exchanges the stored refresh token for a new access token. It does nothing when no refresh
     * token is stored. The result lands only in preferences, so callers learn of it by reading
     * them later.
     */
    fun refreshToken() {
        // Preferences act as the single store for login state: refresh_token, access_token,
        // expires_on and username are read and written across the methods here.
        val refreshToken = prefs.getString("refresh_token", null) ?: return

        val formBody = FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken)
                .build()

        val request = Request.Builder()
                .url("https://www.reddit.com/api/v1/access_token")
                .post(formBody)
                .build()

        // A separate client is built because the token endpoint needs the app's Basic credentials,
        // not a bearer token. The request carries no Authorization header, so the server's 401
        // challenge is what brings the authenticator in.
        val tokenAuthenticator = TokenAuthenticator()
        val okHttpClient = OkHttpClient.Builder()
                .authenticator(tokenAuthenticator)
                .build()

        okHttpClient.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                logNonFatal(e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.body!!.use { body ->
                    if (response.isSuccessful) {
                        try {
                            // The response is parsed with org.json here, while the other parsers
                            // in this class use Gson.
                            val json = JSONObject(body.string())
                            val at = json.getString("access_token")
                            val expiresIn = json.getString("expires_in")

                            prefs.edit {
                                putString("access_token", at)
                                // expires_on is an absolute time in milliseconds. For example,
                                // expires_in "3600" adds 3,600,000 ms to currentTimeMillis.
                                putLong("expires_on", currentTimeMillis + expiresIn.toInt() * 1000)
                            }
                        } catch (e: JSONException) {
                            logNonFatal(e)
                        }
                    } else if (response.code == 401) {
                        prefs.edit {
                            remove("refresh_token")
                            remove("access_token")
                            remove("expires_on")
                            remove("username")
                        }
                    }
                }
            }
        })
    }

    /**
     * Hides a link for the user. A null id or a missing access token sends nothing, and in that
     * case the callback is never called.
     */
    fun hide(id: String?, callback: Callback) {
        if (id == null)  return
        val at = prefs.getString("access_token", null) ?: return
        val formBody = FormBody.Builder()
                .add("category", "gallery for reddit")
                .add("id", id)
                .build()
        val request = Request.Builder()
                .url("https://oauth.reddit.com/api/hide")
                .addHeader("Authorization", "bearer $at")
                .addHeader("X-Modhash", readModhash())
                .addHeader("User-Agent", getUserAgent())
                .post(formBody)
                .build()
        okHttpClient.newCall(request).enqueue(callback)
    }

    /**
     * Marks links as visited. The links string is sent as a single form field exactly as given,
     * and a null callback falls back to defaultCallback.
     */
    fun store_visits(links: String?, callback: Callback?) {
        if (links == null)  return
        val at = prefs.getString("access_token", null) ?: return
        val formBody = FormBody.Builder()
                .add("links", links)
                .build()
        val request = Request.Builder()
                .url("https://oauth.reddit.com/api/store_visits")
                .addHeader("Authorization", "bearer $at")
                .addHeader("X-Modhash", readModhash())
                .addHeader("User-Agent", getUserAgent())
                .post(formBody)
                .build()
        if (callback == null) {
            okHttpClient.newCall(request).enqueue(defaultCallback)
        } else {
            okHttpClient.newCall(request).enqueue(callback)
        }
    }

    /**
     * The id is sent as the "sr" field of the subscribe request, with action "unsub".
     */
    fun unsubscribe(id: String?, callback: Callback) {
        changeSubscription("unsub", id, callback)
    }

    fun subscribe(id: String?, callback: Callback) {
        changeSubscription("sub", id, callback)
    }

    /**
     * Requests the "about" data for a subreddit name, which is inserted into the URL path as
     * given. The response goes unparsed to the callback.
     */
    fun fetchSubredditInfo(subreddit: String, callback: Callback) {
        val at = prefs.getString("access_token", null) ?: return
        val request = Request.Builder()
                .url("https://oauth.reddit.com/r/$subreddit/about")
                .addHeader("Authorization", "bearer $at")
                .addHeader("X-Modhash", readModhash())
                .addHeader("User-Agent", getUserAgent())
                .build()
        okHttpClient.newCall(request).enqueue(callback)
    }

    /**
     * Fetches one page of up to 100 subscribed subreddits and calls itself with the page's "after"
     * cursor until none is left. The full list is broadcast only once, after the last page.
     * Callers start with after = null.
     */
    fun fetchSubscriptions(after: String? = null) {
        val at = prefs.getString("access_token", null) ?: return
        // A fetch from the first page starts a new list, so subreddits left since the last fetch
        // are dropped.
        if (after == null) subscriptions.clear()
        val url = if (after != null) {
            "https://oauth.reddit.com/subreddits/mine/subscriber?limit=100&after=$after"
        } else {
            "https://oauth.reddit.com/subreddits/mine/subscriber?limit=100"
        }
        val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", "bearer $at")
                .addHeader("X-Modhash", readModhash())
                .addHeader("User-Agent", getUserAgent())
                .build()
        okHttpClient.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                logNonFatal(e)

                // On failure the broadcast carries a null list, so receivers can tell it apart
                // from an empty subscription list.
                sendBroadcast(Intent(ACTION_SUBSCRIBER).putStringArrayListExtra(KEY_SUBSCRIBED, null))
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    response.body!!.use { body ->
                        val data = JsonParser.parseString(body.string()).also {
                            if (it !is JsonObject) {
                                sendBroadcast(Intent(ACTION_SUBSCRIBER).putStringArrayListExtra(KEY_SUBSCRIBED, null))
                                return
                            }
                        }.asJsonObject.get("data").asJsonObject
                        // A JSON null "after" marks the last page.
                        val after = if (!data["after"].isJsonNull) data["after"].asString else null
                        val children = data["children"].asJsonArray
                        for (i in 0 until children.size()) {
                            val obj = children[i].asJsonObject["data"].asJsonObject
                            val displayName = obj["display_name"].asString
                            // A repeated display_name overwrites the earlier entry, so each
                            // subreddit appears once.
                            subscriptions[displayName] = obj
                        }

                        if (after != null) {
                            fetchSubscriptions(after)
                        } else {
                            // Names are lowercased before sorting. For example, keys "Pics" and
                            // "aww" are broadcast as ["aww", "pics"].
                            val subscribed = subscriptions.keys
                                    .map(String::lowercase)
                                    .sorted()
                            sendBroadcast(Intent(ACTION_SUBSCRIBER)
                                    .putStringArrayListExtra(KEY_SUBSCRIBED, ArrayList(subscribed)))
                            // Multireddits are fetched only after the subscription list has been
                            // completed and broadcast. A failed subscription fetch never reaches
                            // this point.
                            fetchMultis()
                        }
                    }
                } else {
                    // The response is closed explicitly because the success branch is the only one
                    // that goes through `use`.
                    response.close()
                    sendBroadcast(Intent(ACTION_SUBSCRIBER).putStringArrayListExtra(KEY_SUBSCRIBED, null))
                }
            }

            // Reuses the access token captured by the fetchSubscriptions call that finished the
            // paging.
            private fun fetchMultis() {
                val request = Request.Builder()
                        .url("https://oauth.reddit.com/api/multi/mine")
                        .addHeader("Authorization", "bearer $at")
                        .addHeader("X-Modhash", readModhash())
                        .addHeader("User-Agent", getUserAgent())
                        .build()
                okHttpClient.newCall(request).enqueue(MultiCallback())
            }
        })
    }

    /**
     * Requests the signed-in account's details. The raw response goes to the callback.
     */
    fun fetchAccount(callback: Callback) {
        val at = prefs.getString("access_token", null) ?: return
        val request = Request.Builder()
                .url("https://oauth.reddit.com/api/v1/me")
                .addHeader("Authorization", "bearer $at")
                .addHeader("X-Modhash", readModhash())
                .addHeader("User-Agent", getUserAgent())
                .build()
        okHttpClient.newCall(request).enqueue(callback)
    }

    /**
     * Switches the account's "media" preference on with a JSON PATCH. statusCallback receives -1
     * when there is no access token or the request fails, and otherwise receives the HTTP status
     * code.
     */
    fun setMediaEnabled(statusCallback: StatusCallback) {
        val at = readAccessToken()
        if (at == null) {
            statusCallback.onStatus(-1)
            return
        }
        val formBody = """{"media":"on"}"""
        val requestBody = formBody.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()!!)
        val request = Request.Builder()
                .url("https://oauth.reddit.com/api/v1/me/prefs")
                .addHeader("Authorization", "bearer $at")
                .addHeader("X-Modhash", readModhash())
                .addHeader("User-Agent", getUserAgent())
                .patch(requestBody)
                .build()

        okHttpClient.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                logNonFatal(e)
                statusCallback.onStatus(-1)
            }

            override fun onResponse(call: Call, response: Response) {
                // `use` closes the response after the code has been read.
                response.use { statusCallback.onStatus(it.code) }
            }
        })
    }

    /**
     * Reports whether the account's "media" preference is "on". Every failure path, whether a
     * missing token, a network error or an unexpected body, reports false.
     */
    fun fetchMediaEnabled(callback: BooleanCallback) {
        val at = readAccessToken()
        if (at == null) {
            callback.onResult(false)
            return
        }
        val request = Request.Builder()
                .url("https://oauth.reddit.com/api/v1/me/prefs")
                .addHeader("Authorization", "bearer $at")
                .addHeader("X-Modhash", readModhash())
                .addHeader("User-Agent", getUserAgent())
                .build()
        okHttpClient.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                logNonFatal(e)
                callback.onResult(false)
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body!!
                try {
                    // Media counts as enabled only when the "media" field equals "on". If the body
                    // cannot be read that way, the error is logged and false is delivered.
                    val isOn = JsonParser.parseString(body.string()).asJsonObject["media"].asString == "on"
                    callback.onResult(isOn)
                } catch (t: Throwable) {
                    // A parse failure is sent both to ErrorLogger and to logNonFatal.
                    ErrorLogger.report(t)
                    logNonFatal(t)
                    callback.onResult(false)
                }
            }
        })
    }

    /**
     * Saves a link for the user. A null id or a missing token sends nothing and never calls the
     * callback.
     */
    fun save(id: String?, callback: Callback? = null) {
        if (id == null)  return
        val at = prefs.getString("access_token", null) ?: return
        val formBody = FormBody.Builder()
                .add("category", "gallery for reddit")
                .add("id", id)
                .build()
        val request = Request.Builder()
                .url("https://oauth.reddit.com/api/save")
                .addHeader("Authorization", "bearer $at")
                .addHeader("X-Modhash", readModhash())
                .addHeader("User-Agent", getUserAgent())
                .post(formBody)
                .build()

        if (callback == null) {
            okHttpClient.newCall(request).enqueue(defaultCallback)
        } else {
            okHttpClient.newCall(request).enqueue(callback)
        }
    }

    /**
     * Unlike save, this request carries no category field.
     */
    fun unsave(id: String?, callback: Callback? = null) {
        if (id == null)  return
        val at = prefs.getString("access_token", null) ?: return
        val formBody = FormBody.Builder()
                .add("id", id)
                .build()
        val request = Request.Builder()
                .url("https://oauth.reddit.com/api/unsave")
                .addHeader("Authorization", "bearer $at")
                .addHeader("X-Modhash", readModhash())
                .addHeader("User-Agent", getUserAgent())
                .post(formBody)
                .build()

        if (callback == null) {
            okHttpClient.newCall(request).enqueue(defaultCallback)
        } else {
            okHttpClient.newCall(request).enqueue(callback)
        }
    }

    /**
     * The agent is the app name, a slash and the version name, followed by a fixed suffix. When
     * the package lookup fails, "unknown" stands in for the version.
     */
    fun getUserAgent(): String {
        if (userAgent == null) {
            val pm = context.packageManager
            val pkg = context.packageName
            val versionName = try {
                pm.getPackageInfo(pkg, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                logNonFatal(e)
                "unknown"
            }
            userAgent = "${context.getString(R.string.app_name)}/$versionName by sampledev"
        }

        return userAgent!!
    }

    /** The app's client id, the one the token endpoint's Basic credentials name. */
    fun getClientId(): String = TokenAuthenticator().getClientCredentials()

    private fun readAccessToken(): String? {
        return prefs.getString("access_token", null)
    }

    private fun readModhash(): String {
        // An absent modhash gives an empty header value, so the non-null assertion cannot fail
        // here.
        return prefs.getString("modhash", "")!!
    }

    /**
     * Broadcasts go through LocalBroadcastManager and stay inside the app. They are sent from the
     * thread that runs the OkHttp callback.
     */
    private fun sendBroadcast(intent: Intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Posts to the subscribe endpoint with the given action, "sub" or "unsub" in this class. A
     * null action, a null subreddit or a missing token sends nothing.
     */
    private fun changeSubscription(action: String?, subreddit: String?, callback: Callback?) {
        if (action != null && subreddit != null) {
            val at = prefs.getString("access_token", null) ?: return
            val formBody = FormBody.Builder()
                    .add("action", action)
                    .add("sr", subreddit)
                    .build()
            val request = Request.Builder()
                    .url("https://oauth.reddit.com/api/subscribe")
                    .addHeader("Authorization", "bearer $at")
                    .addHeader("X-Modhash", readModhash())
                    .addHeader("User-Agent", getUserAgent())
                    .post(formBody)
                    .build()

            if (callback == null) {
                okHttpClient.newCall(request).enqueue(defaultCallback)
            } else {
                okHttpClient.newCall(request).enqueue(callback)
            }
        }
    }

    /**
     * dir is sent as its decimal text, so 1, -1 and 0 become "1", "-1" and "0".
     */
    private fun sendVote(dir: Int, id: String?, callback: Callback?) {
        if (id == null)  return
        val at = readAccessToken() ?: return
        val formBody = FormBody.Builder()
                .add("dir", "$dir")
                .add("id", id)
                .build()
        val request = Request.Builder()
                .url("https://oauth.reddit.com/api/vote")
                .addHeader("Authorization", "bearer $at")
                .addHeader("X-Modhash", readModhash())
                .addHeader("User-Agent", getUserAgent())
                .post(formBody)
                .build()

        if (callback == null) {
            okHttpClient.newCall(request).enqueue(defaultCallback)
        } else {
            okHttpClient.newCall(request).enqueue(callback)
        }
    }

    /**
     * Used only by refreshToken's private client and by getClientId. It supplies the app's Basic
     * credentials when the token endpoint challenges.
     */
    private inner class TokenAuthenticator : Authenticator {

        fun getClientCredentials(): String {
            val credentials = context.getString(R.string.reddit_client_id)
            // The stored client id has every '9' written as '1'
            return credentials.replace("1", "9")
        }

        @Throws(IOException::class)
        override fun authenticate(route: Route?, response: Response): Request? {
            // Retried once: a challenge to the call with credentials reaches onResponse as a 401.
            if (response.priorResponse != null) return null
            // Basic credentials pair the client id with an empty password.
            val basicAuth = Credentials.basic(getClientCredentials(), "")
            return response.request.newBuilder()
                    .header("Authorization", basicAuth)
                    .build()
        }
    }

    /**
     * Parses the multireddit list and broadcasts it under ACTION_GET_MULTIS. Each entry is written
     * as "!name:sub1+sub2". For example, a multi "art" with subreddits "a" and "b" becomes
     * "!art:a+b".
     */
    private inner class MultiCallback : Callback {

        override fun onFailure(call: Call, e: IOException) {
            logNonFatal(e)

            sendBroadcast(Intent(ACTION_GET_MULTIS).putStringArrayListExtra(KEY_SUBSCRIBED, null))
        }

        override fun onResponse(call: Call, response: Response) {
            if (response.isSuccessful) {
                response.body!!.use { body ->
                    val data = JsonParser.parseString(body.string()) as JsonArray
                    val size = data.size()
                    if (size == 0) {
                        // An empty array gives an empty list rather than null, so receivers can
                        // tell no multis apart from a failed fetch.
                        sendBroadcast(Intent(ACTION_GET_MULTIS).putStringArrayListExtra(KEY_SUBSCRIBED, arrayListOf()))
                        return
                    }
                    val subscribed = arrayListOf<String>()
                    for (i in 0 until size) {
                        val sb = StringBuilder()
                        val obj = data[i].asJsonObject
                        // Entries without "data", without "name" or without "subreddits" are
                        // skipped and add nothing to the list.
                        if (obj.has("data")) {
                            val objData = obj["data"].asJsonObject
                            if (objData.has("name")) {
                                val name = objData["name"].asString
                                sb.append("!$name:")
                                if (objData.has("subreddits")) {
                                    val srArray = objData["subreddits"].asJsonArray
                                    for (j in 0 until srArray.size()) {
                                        sb.append(srArray[j].asJsonObject["name"].asString + "+")
                                    }
                                    // Removes the trailing '+'. When the subreddits array is
                                    // empty, the ':' is removed instead, giving "!art".
                                    sb.deleteCharAt(sb.length - 1)
                                    subscribed.add(sb.toString())
                                }
                            }
                        }
                    }

                    // The strings are sorted as written, so the order follows multi names because
                    // each one starts with "!".
                    val s = subscribed.sorted()
                    sendBroadcast(Intent(ACTION_GET_MULTIS).putStringArrayListExtra(KEY_SUBSCRIBED, ArrayList(s)))
                }
            } else {
                response.close()
                sendBroadcast(Intent(ACTION_GET_MULTIS).putStringArrayListExtra(KEY_SUBSCRIBED, null))
            }
        }
    }

    /**
     * Receives an HTTP status code, or -1 when no request was made or it failed.
     */
    interface StatusCallback {
        fun onStatus(statusCode: Int)
    }

    /**
     * Receives the result of a yes-or-no query such as fetchMediaEnabled.
     */
    interface BooleanCallback {
        fun onResult(value: Boolean)
    }

    companion object {
        /**
         * One instance is shared by all RedditApi objects. It logs failures and only closes responses.
         */
        val defaultCallback = object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                logNonFatal(e)
            }

            // Closing the response releases its connection even though nothing is read from the
            // body.
            override fun onResponse(call: Call, response: Response) = response.close()
        }
    }
}
