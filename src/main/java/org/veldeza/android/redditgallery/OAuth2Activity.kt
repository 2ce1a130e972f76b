package org.veldeza.android.redditgallery

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.core.content.edit
import app.download.currentTimeMillis
import app.download.logNonFatal
import app.download.sendLocalBroadcast
import app.ui.binding.OAuth2Binding
import java.io.IOException
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * The reddit login: the WebView shows reddit's authorize page, whose redirect to REDIRECT_URI
 * carries the code. The code is exchanged for the tokens, the account name is read, and
 * "logged_in" is broadcast.
 */
class OAuth2Activity : BaseActivity() {

    private lateinit var binding: OAuth2Binding

    /** Sent with the authorize request; a redirect that does not bring it back is refused. */
    private val state = UUID.randomUUID().toString()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = OAuth2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.webView.settings.javaScriptEnabled = true
        // Runs on the UI thread; only the redirect is caught, and every other page loads in the
        // WebView.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                binding.progressBar.visibility = View.GONE
            }

            // The WebResourceRequest form needs API 24; there its default calls this one.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // false lets the WebView load reddit's own pages, such as the login form.
                if (!url.startsWith(REDIRECT_URI)) return false
                val uri = Uri.parse(url)
                val code = uri.getQueryParameter("code")
                // Without a code the user declined (error=access_denied).
                if (code == null || uri.getQueryParameter("state") != state) {
                    finish()
                } else {
                    fetchTokens(code)
                }
                // true keeps the WebView from trying to load the custom scheme.
                return true
            }
        }
        // "permanent" makes reddit return a refresh_token, which fetchTokens reads. The .compact
        // page is the small-screen form.
        binding.webView.loadUrl(Uri.parse("https://www.reddit.com/api/v1/authorize.compact").buildUpon()
            .appendQueryParameter("client_id", redditApi.getClientId())
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("state", state)
            .appendQueryParameter("redirect_uri", REDIRECT_URI)
            .appendQueryParameter("duration", "permanent")
            .appendQueryParameter("scope", SCOPE)
            .build().toString())
    }

    private fun fetchTokens(code: String) {
        binding.progressBar.visibility = View.VISIBLE
        val request = Request.Builder()
            .url("https://www.reddit.com/api/v1/access_token")
            // an installed app: the client id with an empty secret
            .header("Authorization", Credentials.basic(redditApi.getClientId(), ""))
            .post(FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", code)
                .add("redirect_uri", REDIRECT_URI)
                .build())
            .build()
        // Callbacks run on an OkHttp thread, so UI work goes through runOnUiThread.
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = fail(e)

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, and the body is read once, inside it.
                val json = response.use { if (it.isSuccessful) JSONObject(it.body!!.string()) else null }
                if (json == null) return fail(IOException("token request: HTTP ${response.code}"))
                // commit writes synchronously, blocking this OkHttp thread rather than the UI, so
                // the tokens are stored before fetchAccount.
                preferences.edit(commit = true) {
                    putString("access_token", json.getString("access_token"))
                    putString("refresh_token", json.getString("refresh_token"))
                    // expires_in is in seconds: 3600 adds 3,600,000 ms. The Int product holds up
                    // to 2,147,483 seconds.
                    putLong("expires_on", currentTimeMillis + json.getString("expires_in").toInt() * 1000)
                }
                redditApi.fetchAccount(AccountCallback())
            }
        })
    }

    /** Stores the account name, then tells the app that it is logged in. */
    private inner class AccountCallback : Callback {
        override fun onFailure(call: Call, e: IOException) = fail(e)

        override fun onResponse(call: Call, response: Response) {
            val name = response.use { if (it.isSuccessful) JSONObject(it.body!!.string()).getString("name") else null }
                ?: return fail(IOException("account request: HTTP ${response.code}"))
            preferences.edit(commit = true) { putString("username", name) }
            // Broadcast and finish happen on the UI thread, after the name is stored.
            runOnUiThread {
                sendLocalBroadcast(Intent("logged_in"))
                finish()
            }
        }
    }

    /**
     * Called from OkHttp threads, so the toast and finish move to the UI thread.
     */
    private fun fail(e: Exception) {
        logNonFatal(e)
        runOnUiThread {
            Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    companion object {
        /** Registered with the app's client id; never loaded, only caught in shouldOverrideUrlLoading. */
        const val REDIRECT_URI = "redditgallery://oauth2"

        /** What the app does with the account (RedditApi and the listings). */
        private const val SCOPE = "identity read history mysubreddits vote save report subscribe account"
    }
}
