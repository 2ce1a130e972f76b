/*
 * Turns Reddit-linked media URLs into thumbnail, direct-image and mobile MP4 forms, decides
 * whether a link is a video, opens links in a browser or custom tab, and shows feedback toasts for
 * the screens built on it. Every toast method shares the one toast field: each cancels whatever is
 * showing before replacing it, so a new message never queues behind an old one. onAttach prepares
 * fade activityOptions, and onCreate then reads display metrics through getDisplay, which needs
 * the fragment to have a context. Work launched on lifecycleScope carries exceptionHandler, so a
 * failure is logged through logNonFatal instead of crashing.
 */
package org.veldeza.android.redditgallery.fragments

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.database.DatabaseStore
import app.download.MediaDownloader
import app.download.RedditApi
import app.download.currentTimeMillis
import app.download.logNonFatal
import javax.inject.Inject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.veldeza.android.redditgallery.R

/**
 * Open so that screens can subclass it; the injected lateinit fields throw if read before
 * injection has happened.
 */
open class BaseFragment : HiltFragment() {
    companion object {
    }

    @Inject
    lateinit var api: RedditApi

    @Inject
    lateinit var audioManager: AudioManager

    @Inject
    lateinit var db: DatabaseStore

    @Inject
    lateinit var prefs: SharedPreferences

    @Inject
    lateinit var utils: MediaDownloader

    protected var activityOptions: ActivityOptionsCompat? = null

    private lateinit var displayMetrics: DisplayMetrics

    /**
     * The single toast slot shared by all show methods; holding the last one lets the next call
     * cancel it.
     */
    private var toast: Toast? = null

    /**
     * One handler per fragment, added to the context of the coroutines launched by the string
     * toast methods.
     */
    val exceptionHandler: CoroutineExceptionHandler = ExceptionHandler()

    fun fixImageUrl(url: String?): String? {
        var tmp = url ?: return null
        val name = Uri.parse(url).lastPathSegment ?: return null
        if (url.endsWith("?1")) {
            tmp = url.substring(0, url.length - 2)
        }
        var trimmedName = name
        if (name.indexOf(".") == 8) {
            val dot = tmp.lastIndexOf(".")
            tmp = tmp.substring(0, dot - 1) + tmp.substring(dot)
            trimmedName = name.substring(0, 7) + name.substring(8)
        }
        tmp = tmp.substring(0, tmp.indexOf(trimmedName) + trimmedName.length)
        tmp = tmp.replace(".png", ".jpg").replace(".mp4", ".jpg").replace(".gifv", ".jpg")

        // replace acts on every ".jpg" in the string, not only the suffix.
        if (tmp.endsWith(".jpg")) {
            tmp = tmp.replace(".jpg", "b.jpg")
        } else {
            tmp += "b.jpg"
        }

        return tmp
    }

    /**
     * The host check is a plain substring test anywhere in the URL, so a match in a path or query
     * also returns true. Otherwise only the extension of the last path segment counts (.gif,
     * .gifv, .mp4, .webm); a null url gives false.
     */
    fun isVideoUrl(url: String?): Boolean {
        var ret = false

        if (url != null) {
            if (url.contains("v.redd.it") ||
                url.contains("gfycat.com") ||
                url.contains("streamable.com") ||
                url.contains("redgifs.com") ||
                url.contains("bdata-producedclips.mlb.com") ||
                url.contains("twitch.tv") ||
                url.contains("streamja.com") ||
                url.contains("streamwo.com") ||
                url.contains("clippituser.tv") ||
                url.contains("mixture.gg") ||
                url.contains("up.streamgg.com") ||
                url.contains("v.fodder.gg") ||
                url.contains("video.twimg.com") ||
                url.contains("itemfix.com")
            ) {
                return true
            } else {
                val name = Uri.parse(url).lastPathSegment
                if (name != null) {
                    ret = name.endsWith(".gif") ||
                            name.endsWith(".gifv") ||
                            name.endsWith(".mp4") ||
                            name.endsWith(".webm")
                }
            }
        }

        return ret
    }

    /**
     * Album and gallery segments are removed first, so ".../a/xyz" is treated like ".../xyz".
     */
    fun toImageUrl(url: String?): String? {
        if (url == null) {
            return null
        }

        var tmp = url.replace("/a/", "/").replace("/gallery/", "/")

        // Only one kind of delimiter is cut, by priority: the first "&", else the first comma,
        // else the first space.
        val and = tmp.indexOf("&")
        if (and != -1) {
            tmp = tmp.substring(0, and)
        } else {
            val comma = tmp.indexOf(",")
            if (comma != -1) {
                tmp = tmp.substring(0, comma)
            } else {
                val space = tmp.indexOf(" ")
                if (space != -1) {
                    tmp = tmp.substring(0, space)
                }
            }
        }

        val name = Uri.parse(tmp).lastPathSegment ?: return null
        if (tmp.endsWith("?1")) {
            tmp = tmp.substring(0, tmp.length - 2)
        }
        // A name whose ".jpg" begins at index 8 returns straight away, with every "l." and "s." in
        // the URL turned into "b."; for example "abcdefgl.jpg" becomes "abcdefgb.jpg".
        if (name.indexOf(".jpg") == 8) {
            return tmp.replace("l.", "b.").replace("s.", "b.")
        }

        tmp = tmp.substring(0, tmp.indexOf(name) + name.length)

        // ".gifv" has to be replaced before ".gif", otherwise it would turn into ".jpgv".
        tmp = tmp.replace(".png", ".jpg")
                .replace(".gifv", ".jpg")
                .replace(".gif", ".jpg")
                .replace(".mp4", ".jpg")
                .replace(".webm", ".jpg")

        if (tmp.endsWith(".jpg")) {
            tmp = tmp.replace(".jpg", "b.jpg")
        } else {
            tmp += "b.jpg"
        }

        return tmp
    }

    /**
     * Normalizes an imgur URL into a direct media URL.
     */
    fun normalizeImgurUrl(origUrl: String, domain: String): String {
        var url = origUrl

        if (!url.contains("imgur.com")) {
            return url
        }

        // remove zoom arguments
        url = url.replace("""\?.\.""".toRegex(), ".")

        // remove thumbnail arguments
        val name = Uri.parse(url).lastPathSegment
        if (name?.contains("_") == true) {
            val a = url.indexOf("_")
            if (a != -1) {
                val b = url.indexOf(".", a)
                if (b != -1) {
                    val c = url.indexOf("?", b)
                    if (c != -1) {
                        url = url.substring(0, a) + url.substring(b, c)
                    }
                }
            }
        }

        // imgur "topic" where we get the first image
        if (url.contains("imgur.com/topic/") || (url.contains("imgur.com/t/"))) {
            // The extension is ".gif" when "gif" appears anywhere in the URL, otherwise ".jpg".
            url = "http://i.imgur.com/" + Uri.parse(url).lastPathSegment +
                    (if (url.contains("gif")) ".gif" else ".jpg")
        }

        // m.imgur -> i.imgur
        if (domain == "m.imgur.com") {
            url = url.replace("m.imgur.", "i.imgur.")
        }

        // just (png|gif|gifv|jpg|jpeg)
        if (url.contains(".jpg") || url.contains(".png") || url.contains(".gif")
                || url.contains(".gifv") || url.contains(".jpeg")
                || url.contains("mp4") || url.contains("webm")
        ) {
            return when {
                url.contains("?r.png") -> url.replace("?r.png", ".png")
                else -> url
            }
        }

        // albums
        if (url.contains("imgur.com/a/") || url.contains("imgur.com/gallery/")) {
            if (url.endsWith("/new")) {
                url = url.substring(0, url.length - 4)
            }
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"))
            }
            return url
        }

        // unwrap memes
        if (url.contains("/g/memes")) {
            return url.replace("/g/memes", "") + ".png"
        }

        // drop the www
        if (url.contains("www.imgur")) {
            url = url.replace("www.", "")
        }

        // imgur -> i.imgur
        if (domain != "i.imgur.com") {
            url = url.replace("imgur", "i.imgur")
        }

        // i.imgur.com/new.jpg -> i.imgur.com.jpg
        if (url.contains("/new.")) {
            url = url.replace("/new.", ".")
        }

        // strip /r/.../ path segments
        if (url.contains("/r/")) {
            // The regex is greedy, so everything from the first "/r/" to the last "/" collapses to
            // one slash.
            url = url.replace("""/r/.*/""".toRegex(), "/")
        }

        // strip arguments (already had zoom removed)
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"))
        }

        // bare link without a media extension, add .jpg
        if (!url.contains(".jpg") && !url.contains(".png")
                && !url.contains(".gif") && !url.contains(".jpeg")
        ) {
            // A trailing slash is removed first so that "x/" becomes "x.jpg" and not "x/.jpg".
            if (url.endsWith("/")) {
                url = url.substring(0, url.length - 1)
            }
            url += ".jpg"
        }

        // drop the /topic/ path
        if (url.contains("/topic/")) {
            // Keeps the part before "/topic" plus the last segment; "i.imgur.com/topic/a/b.jpg"
            // becomes "i.imgur.com/b.jpg".
            url = url.substring(0, url.indexOf("/topic")) +
                    url.substring(url.lastIndexOf("/"))
        }

        // lowercase the scheme
        if (!url.startsWith("http") || !url.startsWith("https")) {
            val a = url.indexOf("://")
            if (a != -1) {
                url = url.substring(0, a).lowercase() + url.substring(a)
            }
        }

        return url
    }

    fun openInCustomTab(url: String) {
        val customTabsIntent = CustomTabsIntent.Builder()
                .setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK)
                .build()
        // requireContext throws when the fragment is not attached.
        customTabsIntent.launchUrl(requireContext(), Uri.parse(url))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fade-in and fade-out options that subclasses can pass when they start activities.
        activityOptions =
                ActivityOptionsCompat.makeCustomAnimation(context, android.R.anim.fade_in,
                        android.R.anim.fade_out)
    }

    fun openInBrowser(url: String?) {
        // Values that do not start with "http" are formatted into base_url as a relative path.
        if (!isAdded) {
            return
        }

        val intent = Intent(Intent.ACTION_VIEW)
        if (url != null && url.startsWith("http")) {
            intent.data = Uri.parse(url)
        } else {
            // A null url also lands here and is formatted into base_url.
            intent.data = Uri.parse(getString(R.string.base_url, url))
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // With no app able to handle ACTION_VIEW, the error is logged and a short toast is
            // shown.
            logNonFatal(e)
            showShortToast(R.string.no_browser_msg)
        }
    }

    fun showDownvotedToast() {
        if (!isAdded) {
            return
        }

        // The upvote, unvote, save and unsave toasts work the same way, but create and show the
        // toast at once rather than in a coroutine.
        toast?.cancel()
        toast = Toast.makeText(requireActivity(), R.string.downvoted, Toast.LENGTH_SHORT)
        toast?.show()
    }

    fun showLongToast(resId: Int, vararg formatArgs: Any?) {
        if (!isAdded) {
            return
        }

        showLongToast(getString(resId, *formatArgs))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        displayMetrics = DisplayMetrics()
        // getDisplay needs the context, which is available by onCreate; a null display leaves the
        // metrics at their defaults.
        getDisplay()?.getMetrics(displayMetrics)
    }

    fun showLongToast(text: String?) {
        if (!isAdded) {
            return
        }

        toast?.cancel()
        // The old toast is cancelled at call time, and the new one is created later on the main
        // thread; if the fragment detaches in between, requireActivity throws and exceptionHandler
        // logs it.
        lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
            toast = Toast.makeText(requireActivity(), text, Toast.LENGTH_LONG)
            toast?.show()
        }
    }

    fun showPostSavedToast() {
        if (!isAdded) {
            return
        }

        toast?.cancel()
        toast = Toast.makeText(requireActivity(), R.string.post_saved, Toast.LENGTH_SHORT)
        toast?.show()
    }

    fun showShortToast(resId: Int, vararg formatArgs: Any?) {
        if (!isAdded) {
            return
        }

        showShortToast(getString(resId, *formatArgs))
    }

    fun showShortToast(text: String?) {
        if (!isAdded) {
            return
        }

        toast?.cancel()
        lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
            toast = Toast.makeText(requireActivity(), text, Toast.LENGTH_SHORT)
            toast?.show()
        }
    }

    fun showTryAgainLaterToast() {
        showShortToast(R.string.try_again_later)
    }

    fun showPostUnsavedToast() {
        if (!isAdded) {
            return
        }

        toast?.cancel()
        toast = Toast.makeText(requireActivity(), R.string.post_unsaved, Toast.LENGTH_SHORT)
        toast?.show()
    }

    fun showUnvotedToast() {
        if (!isAdded) {
            return
        }

        toast?.cancel()
        toast = Toast.makeText(requireActivity(), R.string.unvoted, Toast.LENGTH_SHORT)
        toast?.show()
    }

    fun showUpvotedToast() {
        if (!isAdded) {
            return
        }

        toast?.cancel()
        toast = Toast.makeText(requireActivity(), R.string.upvoted, Toast.LENGTH_SHORT)
        toast?.show()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // Every activity started through this fragment, openInBrowser included, gets the fade
        // transition; this throws if the fragment has no activity.
        requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Returns whether we already have permission to access to the external storage.
     */
    private fun hasStoragePermission(): Boolean {
        // Above API 29 it always reports true without checking WRITE_EXTERNAL_STORAGE.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                || (ContextCompat.checkSelfPermission(requireContext(), WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED))
    }

    /**
     * Requests permission to access to the external storage.
     */
    protected fun requestStoragePermission(): Boolean {
        // Returns the state from before the request. When it returns false, the system prompt is
        // started with request code 1 and the answer comes back asynchronously, so the caller has
        // to try again after the grant.
        val hasPermission = hasStoragePermission()
        if (!hasPermission) {
            val perms = arrayOf(WRITE_EXTERNAL_STORAGE)
            ActivityCompat.requestPermissions(requireActivity(), perms, 1)
        }

        return hasPermission
    }

    /**
     * Gets MP4 URL for mobile.
     */
    fun toMobileMp4Url(gfycatUrl: String): String {
        // Anything from the first "?" on is dropped first.
        val tmp = if (gfycatUrl.contains("?")) {
            gfycatUrl.substring(0, gfycatUrl.indexOf("?"))
        } else {
            gfycatUrl
        }

        return tmp.replace("https://", "https://thumbs.")
                .replace("http://", "https://thumbs.")
                .replace("thumbs.thumbs", "thumbs")
                .replace("thumbs.www", "thumbs")
                .replace("/gifs/detail", "")
                .replace("-size_restricted.gif", "")
                .replace(".gif", "")
                .replace("/ifr", "")
                .let {
                    if (!it.endsWith("-mobile.mp4")) {
                        it + "-mobile.mp4"
                    } else {
                        it
                    }
                }
    }

    /**
     * Formats the time elapsed since the given time in seconds as a localized string.
     */
    fun getRelativeTime(epochSeconds: Int): String {
        // epochSeconds is in epoch seconds and is widened to Long before multiplying. A later time
        // makes diff negative, which falls into the seconds branch.
        val diff = currentTimeMillis - epochSeconds * 1000L

        // Units are fixed lengths: a month is 30 days (2592000000 ms) and a year is 12 such months
        // (31104000000 ms). A diff of 7,200,000 ms gives "2" in the hours plural, and 45 days
        // gives 1 month. The count picks the plural form and is also the format argument.
        return when {
            diff < 60000 -> {
                val delta = diff / 1000
                resources.getQuantityString(R.plurals.seconds, delta.toInt(), delta.toInt())
            }
            diff < 3600000 -> {
                val delta = diff / 60000
                resources.getQuantityString(R.plurals.minutes, delta.toInt(), delta.toInt())
            }
            diff < 86400000 -> {
                val delta = diff / 3600000
                resources.getQuantityString(R.plurals.hours, delta.toInt(), delta.toInt())
            }
            diff < 2592000000 -> {
                val delta = diff / 86400000
                resources.getQuantityString(R.plurals.days, delta.toInt(), delta.toInt())
            }
            diff < 31104000000 -> {
                val delta = diff / 2592000000
                resources.getQuantityString(R.plurals.months, delta.toInt(), delta.toInt())
            }
            else -> {
                val delta = diff / 31104000000
                resources.getQuantityString(R.plurals.years, delta.toInt(), delta.toInt())
            }
        }
    }

    fun getSupportActionBar(): ActionBar? {
        // The cast throws when the host activity is not an AppCompatActivity.
        return (requireActivity() as AppCompatActivity).supportActionBar
    }

    fun getUsername(): String {
        // Gives an empty string when no username is stored.
        return prefs.getString("username", "")!!
    }

    fun isLoggedIn(): Boolean {
        // Only checks that an access token is stored, not whether it is still valid.
        return prefs.getString("access_token", null) != null
    }

    /**
     * Returns the display of this fragment.
     */
    protected fun getDisplay(): Display? {
        // API 30 and up reads the display from the context; older versions use the window
        // manager's default display.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireContext().display
        } else {
            requireActivity().windowManager.defaultDisplay
        }
    }

    /**
     * Logs exceptions thrown by coroutines launched from this fragment.
     */
    class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
        /**
         * Logs without rethrowing, so a failing coroutine launched with this handler does not
         * bring down the app.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logNonFatal(exception)
        }
    }
}
