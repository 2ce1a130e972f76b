/*
 * Shows a full-screen panel about one subreddit: its banner, icon, title, subscriber count and
 * description, plus three checkboxes that write per-subreddit settings straight to DatabaseStore.
 * onCreateView binds the checkboxes, then fetches the subreddit's about data by one of two routes:
 * an authenticated RedditApi call when an access token is stored, otherwise a plain JSON fetch
 * through MediaDownloader. Both routes parse the "data" object into SubredditAbout off the main
 * thread, fill the views on the main thread, and only then make the root view visible. Callers
 * build the fragment with newInstance so the id and name arguments exist, and attach it with
 * showIn.
 */
package org.veldeza.android.redditgallery.fragments

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.database.DatabaseStore
import app.download.MediaDownloader
import app.download.RedditApi
import app.download.logNonFatal
import app.download.toSpanned
import app.reddit.model.IgnoreItem
import app.reddit.model.SubredditAbout
import app.ui.binding.DialogAboutSubredditBinding
import org.veldeza.android.redditgallery.util.ErrorLogger
import app.rx.SingleObserverCallback
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.text.DecimalFormat
import javax.inject.Inject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import org.veldeza.android.redditgallery.R

class AboutSubredditDialog : HiltBaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws outside that
     * span.
     */
    private var _binding: DialogAboutSubredditBinding? = null

    private val binding get() = _binding!!

    @Inject
    lateinit var api: RedditApi

    @Inject
    lateinit var utils: MediaDownloader

    @Inject
    lateinit var db: DatabaseStore

    @Inject
    lateinit var prefs: SharedPreferences

    /**
     * Holds the Rx subscription of the tokenless fetch so onDestroyView can dispose it.
     */
    private val disposables = CompositeDisposable()

    /**
     * Receives exceptions that escape the coroutines below, such as malformed JSON or a missing
     * "data" field during parsing, which sits outside their try blocks; it only logs, so the root
     * view then stays invisible.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logNonFatal(exception)
        }
    }

    /**
     * Both are read from the arguments on every access and fail the null assertion if the keys set
     * by newInstance are missing.
     */
    private val subredditId get() = requireArguments().getString("subreddit_id")!!
    private val subredditName get() = requireArguments().getString("subreddit_name")!!

    /**
     * Picks the fetch route in onCreateView: any stored token selects the authenticated API call.
     */
    private val hasAccessToken get() = prefs.getString("access_token", null) != null

    private fun formatSubredditText(s: String): Spanned = s
        .replace("href=\"/r/", "href=\"http://www.reddit.com/r/")
        .toSpanned()
        .toString()
        .toSpanned()

    /**
     * Guarded by isAdded because requireContext throws once the fragment is detached, and the
     * fetch callbacks can arrive after that.
     */
    private fun showTryAgainToast() {
        if (!isAdded) return
        Toast.makeText(requireContext(), getString(R.string.try_again_later), Toast.LENGTH_SHORT).show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Each checkbox gets its stored state before its listener is attached, so setting the
        // initial value writes nothing back to the database.
        _binding = DialogAboutSubredditBinding.inflate(layoutInflater)

        val set = db.deepZoomSubreddits
        binding.deepZoomCheckbox.isChecked = subredditId in set
        binding.deepZoomCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                db.addDeepZoomSubreddit(subredditId)
            } else {
                db.removeDeepZoomSubreddit(subredditId)
            }
        }

        // Stored as 1 for checked and 0 for unchecked, keyed by subreddit name, unlike the
        // deep-zoom set, which is keyed by id.
        binding.showFlairs.isChecked = db.getShowFlairs(subredditName)
        binding.showFlairs.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                db.setShowFlairs(subredditName, 1)
            } else {
                db.setShowFlairs(subredditName, 0)
            }
        }

        // The ignore box stands for an ignore item of type 1 keyed by name. Unchecking removes
        // every ignore item with that name, whatever its type.
        binding.ignoreCheckbox.isChecked = db.containsIgnoreItem(1, subredditName)
        binding.ignoreCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                db.upsertIgnoreItem(
                    IgnoreItem(
                        type = 1,
                        item = subredditName
                    )
                )
            } else {
                db.removeIgnoreItemByName(subredditName)
            }
        }

        // The authenticated route uses an OkHttp callback, so onResponse runs on an OkHttp worker
        // thread rather than the main thread.
        if (hasAccessToken) {
            api.fetchSubredditInfo(subredditName, object : Callback {

                // A network failure, or an unsuccessful response routed here, is only logged: no
                // toast is shown and the root view stays invisible.
                override fun onFailure(call: Call, e: IOException) {
                    logNonFatal(e)
                }

                // The response is closed on every early return so its connection is released.
                override fun onResponse(call: Call, response: Response) {
                    if (!isAdded) {
                        response.close()
                        return
                    }

                    if (!response.isSuccessful) {
                        response.close()
                        onFailure(call, IOException(response.message))
                        return
                    }

                    // The body is read fully into a string before the coroutine starts, because
                    // use closes it when this block ends.
                    response.body!!.use {
                        val text = it.string()
                        // Parsing runs on the IO dispatcher and the view work resumes on Main;
                        // because the launch is dispatched, it runs only after onCreateView has
                        // returned and set the root invisible.
                        lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
                            val about = withContext(Dispatchers.IO) {
                                val json = JsonParser.parseString(text).asJsonObject.get("data").asJsonObject
                                Gson().fromJson(json, SubredditAbout::class.java)
                            }

                            // A bad key color makes Color.parseColor throw
                            // IllegalArgumentException, which lands in the catch below; fields set
                            // before it keep their values and the root is still shown.
                            try {
                                about.bannerUrl?.let { url ->
                                    if (url.isNotEmpty()) {
                                        Glide.with(binding.banner).load(url).into(binding.banner)
                                    }
                                }
                                about.keyColor?.let { color ->
                                    if (color.isNotEmpty()) {
                                        binding.banner.setBackgroundColor(Color.parseColor(color))
                                    }
                                }
                                // When both banner URLs are present, the mobile banner is
                                // requested last into the same view, so its image is the one that
                                // stays.
                                about.mobileBannerUrl?.let { url ->
                                    if (url.isNotEmpty()) {
                                        Glide.with(binding.banner).load(url).into(binding.banner)
                                    }
                                }
                                if (!about.iconUrl.isNullOrEmpty()) {
                                    Glide.with(binding.icon).load(about.iconUrl).into(binding.icon)
                                } else {
                                    binding.iconContainer.visibility = View.GONE
                                }
                                binding.title.text = about.title
                                // DecimalFormat groups digits in threes with the locale's
                                // separator, so 1234567 shows as "1,234,567" in an English locale;
                                // a value it can't format yields "?".
                                val count = try {
                                    DecimalFormat("###,###").format(about.subscribers)
                                } catch (e: IllegalArgumentException) {
                                    logNonFatal(e)
                                    "?"
                                }
                                binding.subscriberCount.text = getString(R.string.subscriber_count, count)

                                // Only the short description gets LinkMovementMethod, which makes
                                // its links tappable; the long description is shown without it.
                                if (!about.description.isNullOrEmpty()) {
                                    binding.description.text = formatSubredditText(about.description!!)
                                    binding.description.movementMethod = LinkMovementMethod.getInstance()
                                } else if (!about.longDescription.isNullOrEmpty()) {
                                    binding.description.text = formatSubredditText(about.longDescription!!)
                                } else {
                                    binding.description.setText(R.string.no_long_desc_found)
                                }

                            } catch (e: Exception) {
                                logNonFatal(e)
                                showTryAgainToast()
                            }

                            // Reached after success or a caught error alike, so the dialog appears
                            // even when some fields are left unfilled.
                            binding.root.visibility = View.VISIBLE
                        }
                    }
                }
            })
        } else {
            // The tokenless route fetches the public about JSON on an IO thread and delivers it on
            // the main thread.
            val url = getString(R.string.reddit_url_about, subredditName)
            disposables.add(utils.fetchJson(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SingleObserverCallback<JsonObject?>() {

                    // Unlike the authenticated route, a failure here also shows the try-again
                    // toast.
                    override fun onError(e: Throwable) {
                        logNonFatal(e)
                        showTryAgainToast()
                    }

                    override fun onSuccess(m: JsonObject?) {
                        if (!isAdded) return
                        // A null result ends the flow silently, leaving the root invisible.
                        if (m == null) return

                        lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
                            val about = withContext(Dispatchers.IO) {
                                val data = m.get("data").asJsonObject
                                Gson().fromJson(data, SubredditAbout::class.java)
                            }

                            try {
                                // This route loads only the mobile banner; without one, the banner
                                // view is hidden but keeps its layout space.
                                if (!about.mobileBannerUrl.isNullOrEmpty()) {
                                    Glide.with(binding.banner).load(about.mobileBannerUrl).into(binding.banner)
                                } else {
                                    binding.banner.visibility = View.INVISIBLE
                                }
                                about.keyColor?.let { keyColor ->
                                    if (keyColor.isNotEmpty()) {
                                        binding.banner.setBackgroundColor(Color.parseColor(about.keyColor))
                                    }
                                }
                                if (!about.iconUrl.isNullOrEmpty()) {
                                    Glide.with(binding.icon).load(about.iconUrl).into(binding.icon)
                                } else {
                                    binding.iconContainer.visibility = View.GONE
                                }
                                binding.title.text = about.title
                                val count = try {
                                    DecimalFormat("###,###").format(about.subscribers)
                                } catch (e: IllegalArgumentException) {
                                    logNonFatal(e)
                                    "?"
                                }
                                binding.subscriberCount.text = getString(R.string.subscriber_count, count)

                                if (!about.description.isNullOrEmpty()) {
                                    binding.description.text = formatSubredditText(about.description!!)
                                    binding.description.movementMethod = LinkMovementMethod.getInstance()
                                } else if (!about.longDescription.isNullOrEmpty()) {
                                    binding.description.text = formatSubredditText(about.longDescription!!)
                                } else {
                                    binding.description.setText(R.string.no_long_desc_found)
                                }
                            } catch (e: Exception) {
                                logNonFatal(e)
                                showTryAgainToast()
                            }

                            binding.root.visibility = View.VISIBLE
                        }
                    }
                })
            )
        }

        // hidden until the subreddit info has been loaded
        binding.root.visibility = View.INVISIBLE
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        // Disposing the subscription stops onSuccess from running against a view that no longer
        // exists; clear leaves the container usable for a later view.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Widens the dialog window, when there is one, to fill the screen in both directions each time
     * the fragment resumes.
     */
    override fun onResume() {
        super.onResume()

        val params = dialog?.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
        }
        dialog?.window?.attributes = params as WindowManager.LayoutParams
    }

    /**
     * Adds the fragment without a container view, tagged with the class name. Commit throws
     * IllegalStateException once the manager has saved its state, and that case is reported and
     * logged rather than propagated.
     */
    fun showIn(fm: FragmentManager) {
        try {
            fm.beginTransaction()
                .add(0, this, TAG)
                .commit()
        } catch (e: IllegalStateException) {
            ErrorLogger.report(e)
            logNonFatal(e)
        }
    }

    companion object {
        private val TAG = AboutSubredditDialog::class.java.simpleName

        /**
         * The id keys the deep-zoom setting, while the name keys flairs, ignore items and the
         * fetch URL.
         */
        fun newInstance(subredditId: String, subredditName: String) =
            AboutSubredditDialog().apply {
                arguments = bundleOf(
                    "subreddit_id" to subredditId,
                    "subreddit_name" to subredditName
                )
            }
    }
}
