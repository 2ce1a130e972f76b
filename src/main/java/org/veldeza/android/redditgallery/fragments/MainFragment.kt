/*
 * Shows one subreddit listing as a grid of post thumbnails, kept in step with a local database and
 * with the pager it opens. loadPosts builds a page endpoint from the "subreddit" argument, the
 * stored sort order and afterCursor. handlePostsResponse filters and parses the result into items,
 * saves and shows it, and while fewer than pagesLoaded * 50 posts are held it sends
 * "load_more_json", which the receiver from onAttach turns into the next loadPosts. That receiver
 * also marks posts visited as the pager scrolls, buffering names for flushViewedNames, and applies
 * vote, save and login events. ItemViewHolder binds each post, choosing its thumbnail through
 * loadThumbnail.
 */
package org.veldeza.android.redditgallery.fragments

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.android.material.snackbar.Snackbar
import com.leinardi.android.speeddial.SpeedDialActionItem
import app.ui.binding.FragmentMainBinding
import app.ui.binding.GridItemBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.veldeza.android.redditgallery.util.ErrorLogger
import app.reddit.model.Album
import app.reddit.model.SubredditData
import app.rx.SingleObserverCallback
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.veldeza.android.redditgallery.ImagePagerActivity
import org.veldeza.android.redditgallery.MainActivity
import org.veldeza.android.redditgallery.R
import app.download.RedditApi
import app.download.applySystemBarMargins
import app.download.currentTimeMillis
import app.download.oembedCacheDir
import app.download.logNonFatal
import app.download.registerFragmentLocalReceiver
import app.download.sendFragmentLocalBroadcast
import app.download.toSpanned
import app.download.unregisterFragmentLocalReceiver
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * The host activity must implement SubredditListener, since onAttach casts to it, and must be a
 * MainActivity, since onViewCreated, loadPosts and the speed-dial handler cast requireActivity to
 * it. Arguments must contain "subreddit"; "is_temporary" and "slideshow" are optional booleans.
 */
class MainFragment : BaseFragment() {
    /**
     * Set from the host context in onAttach. It receives the first held post's subredditId after
     * each handled page, and the settings request from the no-pictures dialog.
     */
    private var subredditListener: SubredditListener? = null

    /**
     * Reads directly from the fragment's items list, so items and the adapter must change
     * together, and each change in this fragment is followed by notifyDataSetChanged. The adapter
     * itself is the click and long-click listener of every item root.
     */
    private inner class ImageAdapter : RecyclerView.Adapter<ItemViewHolder>(), View.OnClickListener, View.OnLongClickListener {

        init {
            // With stable ids from getItemId, notifyDataSetChanged can match views to the same
            // posts instead of treating every row as new.
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            // Listeners are attached once per created holder. The clicked post is found later from
            // the view's adapter position, so rebinding a holder to another post needs no listener
            // change.
            val gridItemBinding = GridItemBinding.inflate(LayoutInflater.from(parent.context))
                .also { b ->
                    b.root.setOnClickListener(this@ImageAdapter)
                    b.root.setOnLongClickListener(this@ImageAdapter)
                }
            return ItemViewHolder(gridItemBinding)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // The position indexes items directly, the same list getItemCount reads.
            holder.bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * The id is the post id's String hashCode widened to Long, so the same post keeps the same
         * item id across reloads of the list.
         */
        override fun getItemId(position: Int): Long {
            return items[position].id.hashCode().toLong()
        }

        /**
         * A tap while the speed dial is open only closes the dial. itemClicked then blocks further
         * taps until onResume clears it, so a quick double tap starts the pager once.
         */
        override fun onClick(view: View) {
            if (!isAdded) return
            if (requireBinding.fab.isOpen) {
                requireBinding.fab.close()
                return
            } else if (itemClicked) {
                return
            }

            // NO_POSITION comes back when the view is no longer tied to an adapter item, for
            // example while an update is pending. Such taps are ignored without setting
            // itemClicked.
            val position = requireBinding.recyclerView.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            itemClicked = true

            // The pager receives only a position and the is_temporary flag, not the posts.
            // showAboutMi is true for the "all", "Frontpage" and "saved" listing names.
            val subreddit = requireArguments().getString("subreddit")
            val showAboutMi = "all" == subreddit || "Frontpage" == subreddit || "saved" == subreddit
            startActivity(
                Intent(activity, ImagePagerActivity::class.java).apply {
                    putExtra("showAboutMi", showAboutMi)
                    putExtra("position", position)
                    putExtra("is_temporary", isTemporary)
                }
            )
        }

        /**
         * Shows the post title as a long toast, cancelling the previous one first so repeated long
         * presses replace the message instead of queueing. It returns true, so the press counts as
         * handled, even when the position can no longer be resolved.
         */
        override fun onLongClick(view: View): Boolean {
            if (!isAdded) return false

            val position = requireBinding.recyclerView.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) {
                return true
            }

            val data = items[position]
            val title = data.title.toSpanned().toString()
            titleToast?.cancel()
            titleToast = Toast.makeText(activity, title, Toast.LENGTH_LONG).also { t -> t.show() }

            return true
        }
    }

    /**
     * Requests the next page when the remaining items fit in one screen. Example: 60 items, first
     * visible 48 and last visible 59 give visibleItemCount 12, and 60 - 48 = 12 ≤ 12, so
     * loadPosts(true) runs. It is skipped while a load is running, once afterCursor is null, or
     * while items is empty.
     */
    private val loadMoreListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int
        ) {
            super.onScrolled(recyclerView, dx, dy)
            firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition()
            val itemCount = imageAdapter.itemCount
            val visibleItemCount = gridLayoutManager.findLastVisibleItemPosition() - firstVisiblePosition + 1
            if (!isLoading && afterCursor != null && items.size != 0 && itemCount - firstVisiblePosition <= visibleItemCount) {
                loadPosts(true)
            }
        }
    }

    /**
     * Positive dy means the content moved toward later items, which hides the speed dial;
     * scrolling back shows it. The visibility checks keep repeated scroll events from restarting
     * the hide or show.
     */
    private val fabScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (dy > 0 && requireBinding.fab.visibility == View.VISIBLE) {
                requireBinding.fab.hide()
            } else if (dy < 0 && requireBinding.fab.visibility != View.VISIBLE) {
                requireBinding.fab.show()
            }
        }
    }

    /**
     * Set by the adapter's onClick and cleared in onResume; while true, further grid taps are
     * ignored.
     */
    @Volatile
    private var itemClicked = false

    /**
     * Assigned in onViewCreated together with gridLayoutManager; onResume and
     * onConfigurationChanged read both.
     */
    private lateinit var imageAdapter: ImageAdapter

    private lateinit var gridLayoutManager: GridLayoutManager

    /**
     * The last title toast, kept so the next long press can cancel it.
     */
    private var titleToast: Toast? = null

    /**
     * The no-wifi snackbar from onViewCreated, dismissed in onDestroy.
     */
    private var snackbar: Snackbar? = null

    /**
     * The loadMore value of the latest loadPosts call. The "load_more_json" handler passes it on,
     * so automatic follow-up pages keep the same mode. hideActivityCircle(false) hides the bottom
     * progress layout only when it is true.
     */
    @Volatile
    private var loadMoreRequested = false

    /**
     * Posts shown in the grid, in adapter order; positions sent by the pager index into it.
     * handlePostsResponse appends to it and saves the whole list with savePostData after each
     * page.
     */
    private var items: MutableList<SubredditData> = mutableListOf()

    /**
     * The "after" value of the last handled page. It is null before the first page, after the last
     * one and after a reset. While it is non-null, loadPosts builds a continuation endpoint and
     * the scroll listener may request more.
     */
    private var afterCursor: String? = null

    // number of times the request has been made
    private var requestCount: Int = 0

    /**
     * Time of the last handled non-null page. Pull-to-refresh reloads only when at least 30000 ms
     * have passed since then; showNoPicsDialog sets it to 0 so the next pull always qualifies.
     */
    private var lastLoadTime: Long = 0

    // number of 50-item pages loaded so far
    internal var pagesLoaded: Int = 1

    /**
     * The last pager position from a scroll broadcast; -1 when the broadcast carries no position.
     */
    private var currentPosition: Int = 0

    /**
     * Set by loadPosts just before a request, and cleared at the start of handlePostsResponse or
     * when the request is cancelled. It blocks the scroll listener's load, a full refresh and
     * hideActivityCircle(false).
     */
    @Volatile
    private var isLoading = false

    /**
     * Written only by loadMoreListener, on every scroll event.
     */
    private var firstVisiblePosition: Int = 0

    /**
     * Also set by showNoPicsDialog, which keeps loadPosts from requesting further pages of a
     * listing without usable posts.
     */
    private var reachedEnd = false

    /**
     * Names of posts seen in the pager, buffered until flushViewedNames or flushViewedNamesOrReload sends
     * them to the API.
     */
    private val viewedNames = mutableSetOf<String>()

    /**
     * Set only to true, in loadPosts, when the listing is the front page. It then selects the
     * front-page endpoints for every later request of this instance.
     */
    @Volatile
    private var isFrontPage = false

    /**
     * Read from the "is_temporary" argument. It selects which stored post set the db calls use,
     * and it is compared with the extra on incoming broadcasts, so two fragments with different
     * flags ignore each other's events.
     */
    private var isTemporary = false

    /**
     * Built and registered in onAttach, unregistered in onDestroyView.
     */
    private lateinit var broadcastReceiver: BroadcastReceiver

    /**
     * Holds the page request and the asynchronous thumbnail lookups. onDestroyView calls clear,
     * which disposes them so their callbacks do not run, while the container stays usable for a
     * recreated view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Throws when binding is null, that is, before onCreateView and after onDestroyView.
     */
    private val requireBinding get() = binding!!

    /**
     * typedValue is never resolved, so its data is 0 and obtainStyledAttributes reads colorAccent
     * from the context theme. 0 is returned when the theme has no such color. The TypedArray is
     * recycled before returning because it is a pooled object.
     */
    private val accentColor: Int
        get() {
            val typedValue = TypedValue()
            val typedArray = requireContext().obtainStyledAttributes(
                typedValue.data,
                intArrayOf(R.attr.colorAccent)
            )
            val primaryAccent = typedArray.getColor(0, 0)
            typedArray.recycle()
            return primaryAccent
        }

    /**
     * Assigned in onCreateView and cleared in onDestroyView.
     */
    private var binding: FragmentMainBinding? = null

    /**
     * Runs before the view exists. It reads the temporary flag, checks the host, registers the
     * broadcast receiver and may show the media preference dialog.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // requireArguments throws when no arguments are set, so the null check comes first.
        // Without arguments the fragment counts as not temporary.
        isTemporary = arguments != null && requireArguments().getBoolean("is_temporary")

        try {
            // A host that does not implement SubredditListener is logged, and the attach fails
            // with a ClassCastException that carries a readable message.
            subredditListener = context as SubredditListener
        } catch (ex: ClassCastException) {
            logNonFatal(ex)
            throw ClassCastException("Must implement OnSubredditLoadListener")
        }
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Broadcasts that arrive after detach are dropped here, before any state or view
                // is touched.
                if (!isAdded) return

                // Intents without an action are ignored.
                when (intent.action ?: return) {
                    "load_more_json" -> if (intent.getBooleanExtra("is_temporary", false) == isTemporary) {
                        loadPosts(loadMoreRequested)
                    }
                    "view_pager_scrolled_up" -> {
                        // Pager events for the other stored post set are ignored.
                        if (isTemporary != intent.getBooleanExtra("is_temporary", false)) return
                        // scrolled up
                        currentPosition = intent.getIntExtra("position", -1)
                        // centerOn runs before the range check below, so it also receives -1 or a
                        // position past the end of items.
                        requireBinding.recyclerView.centerOn(currentPosition, 0)
                        // Also covers a missing position (-1) and a pager position outside the
                        // current list.
                        if (currentPosition != -1 && currentPosition < items.size) {
                            // Visits are recorded only while the "is_gold" preference is true.
                            if (prefs.getBoolean("is_gold", false)) {
                                val data = items[currentPosition]
                                // isVisited makes each post's name buffered once. It is set and
                                // upserted right after, so the stored copy and the gray-out in
                                // bind both see the change.
                                if (!data.isVisited) {
                                    viewedNames.add(data.name)
                                    // Once 50 names are buffered, flushViewedNames sends them to the
                                    // API and clears the set without reloading.
                                    if (viewedNames.size >= 50) {
                                        flushViewedNames()
                                    }
                                    data.isVisited = true
                                    db.upsertPostData(data, isTemporary)
                                }
                            }
                        }
                    }
                    "view_pager_scrolled_down" -> {
                        // Same steps as the scroll-up branch except for the second centerOn
                        // argument; any change to the visit logic must be made in both branches.
                        if (isTemporary != intent.getBooleanExtra("is_temporary", false)) return
                        currentPosition = intent.getIntExtra("position", -1)
                        requireBinding.recyclerView.centerOn(currentPosition, 1)
                        // scrolled down
                        if (currentPosition != -1 && currentPosition < items.size) {
                            if (prefs.getBoolean("is_gold", false)) {
                                val data = items[currentPosition]
                                if (!data.isVisited) {
                                    viewedNames.add(data.name)
                                    if (viewedNames.size >= 50) {
                                        flushViewedNames()
                                    }
                                    data.isVisited = true
                                    db.upsertPostData(data, isTemporary)
                                }
                            }
                        }
                    }
                    "logged_in" -> {
                        // Resets the listing like reloadFromStart, but it does not send buffered
                        // visits or notify the adapter here. The grid is refreshed when
                        // handlePostsResponse handles the first new page, and loadPosts(true)
                        // shows the bottom progress layout.
                        items.clear()
                        db.clearPostData(isTemporary)
                        afterCursor = null
                        reachedEnd = false
                        loadPosts(true)
                    }
                    "voted" -> {
                        // Finds the post by its fullname. vote_type 0 stores "true", 1 stores
                        // "false" and 2, the default, stores "". These are the three likes values
                        // that bind uses to color the title. Other values leave likes unchanged
                        // but still upsert the post.
                        val name = intent.getStringExtra("name") ?: return
                        val voteType = intent.getIntExtra("vote_type", 2)
                        val data = items.firstOrNull { name == it.name } ?: return
                        when (voteType) {
                            0 -> data.likes = "true"
                            1 -> data.likes = "false"
                            2 -> data.likes = ""
                        }
                        db.upsertPostData(data, isTemporary)
                    }
                    "thumbnails_enabled" -> when (intent.getIntExtra("code", 0)) {
                        // The code extra is an HTTP status. 200 confirms and reloads the listing
                        // from the start, and 403 asks the user to log in again. Any other value,
                        // including a missing code read as 0, removes "thumbnail_asked" so
                        // requestThumbnailPermission can ask again.
                        HttpURLConnection.HTTP_OK -> {
                            showShortToast(R.string.enabled)
                            reloadFromStart()
                        }
                        HttpURLConnection.HTTP_FORBIDDEN -> showShortToast(R.string.relogin_required)
                        else -> {
                            val editor = prefs.edit()
                            editor.remove("thumbnail_asked")
                            editor.apply()
                            showTryAgainLaterToast()
                        }
                    }
                    "saved" -> {
                        // save_type 0 clears isSaved and 1, the default, sets it; other values
                        // change nothing. Only the in-memory post is updated here; unlike the vote
                        // branch, there is no upsert.
                        val name = intent.getStringExtra("name") ?: return
                        val saveType = intent.getIntExtra("save_type", 1)
                        val data = items.firstOrNull { name == it.name } ?: return
                        when (saveType) {
                            0 -> data.isSaved = false
                            1 -> data.isSaved = true
                        }
                    }
                }
            }
        }
        // Lists exactly the actions handled above; a new action needs an entry here and a branch
        // in onReceive.
        val intentFilter = IntentFilter().apply {
            addAction("load_more_json")
            addAction("view_pager_scrolled_up")
            addAction("view_pager_scrolled_down")
            addAction("logged_in")
            addAction("voted")
            addAction("saved")
            addAction("thumbnails_enabled")
        }
        registerFragmentLocalReceiver(broadcastReceiver, intentFilter)

        // Runs on every attach. It returns at once when logged out or when "thumbnail_asked" is
        // already set.
        requestThumbnailPermission()
    }

    /**
     * Asks the API whether media is enabled for the account and, when it is not, shows
     * MediaPrefDialog as a child fragment. This method never sets "thumbnail_asked"; the
     * thumbnails_enabled branch only removes it after a failed attempt.
     */
    private fun requestThumbnailPermission() {
        if (!isLoggedIn()) return
        if (prefs.getBoolean("thumbnail_asked", false)) return

        api.fetchMediaEnabled(object : RedditApi.BooleanCallback {
            override fun onResult(enabled: Boolean) {
                // The result can arrive after detach, when childFragmentManager must not be used,
                // so it is dropped then.
                if (!isAdded) return
                if (enabled) {
                    // already enabled
                    return
                }
                val f = MediaPrefDialog()
                f.show(childFragmentManager)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A new binding is created for every view and kept in binding until onDestroyView.
        binding = FragmentMainBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    /**
     * The binding is cleared before the other steps. flushViewedNames passes reload = false, so it
     * never calls loadPosts and does not touch the cleared binding.
     */
    override fun onDestroyView() {
        binding = null
        if (!disposables.isDisposed) {
            // Disposing here keeps pending page and thumbnail callbacks from running after binding
            // has been cleared.
            disposables.clear()
        }

        // Buffered visits are sent before the receiver is removed, because no scroll broadcast can
        // add to them after that.
        flushViewedNames()

        unregisterFragmentLocalReceiver(broadcastReceiver)

        super.onDestroyView()
    }

    /**
     * Shows the bottom progress layout with the scale_up animation and turns pull-to-refresh off
     * until enableRefresh. The isShown check keeps a second call from restarting the animation.
     */
    fun showLoadMoreProgress() {
        if (!isAdded) return
        if (!requireBinding.progressLayout.isShown) {
            val a = AnimationUtils.loadAnimation(context, R.anim.scale_up)
            requireBinding.progressLayout.startAnimation(a)
            requireBinding.progressLayout.visibility = View.VISIBLE
            requireBinding.swipeRefreshLayout.isEnabled = false
        }
    }

    override fun onDestroy() {
        // The no-wifi snackbar is dismissed together with the fragment.
        snackbar?.dismiss()
        super.onDestroy()
    }

    /**
     * Runs again after returning from the pager or settings. It clears itemClicked so grid taps
     * work again and reapplies the column count because "large_grid_image" may have changed. It
     * also refreshes an expired token, expands the app bar and shows the speed dial.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()

        itemClicked = false

        val resId = if (prefs.getBoolean("large_grid_image", false))
            R.integer.col_count_l
        else
            R.integer.col_count
        // The resource value can differ per configuration, so it is read again rather than cached.
        val colCount = resources.getInteger(resId)
        gridLayoutManager.spanCount = colCount
        imageAdapter.notifyDataSetChanged()

        // With no stored expiry, the default 0 makes this check true.
        if (prefs.getLong("expires_on", 0L) <= currentTimeMillis) {
            // Runs when the stored expiry time is now or in the past.
            api.refreshToken()
        }

        requireBinding.appBar.setExpanded(true)

        requireBinding.fab.show()
    }

    /**
     * Writes nothing to the bundle, so a recreated fragment starts with empty items and
     * onViewCreated loads the listing again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Sets up the toolbar, pull-to-refresh, grid and speed dial, and starts the first page when
     * the list is empty. The adapter and layout manager are created here, so onResume and
     * onConfigurationChanged may only run after this.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireBinding.toolbar.apply {
            applySystemBarMargins(top = true)
        }
        (requireActivity() as MainActivity).setSupportActionBar(toolbar)

        requireBinding.swipeRefreshLayout.apply {
            setColorSchemeColors(accentColor)
            // Offline, the spinner stops at once. If at least 30 s have passed since the last page
            // and nothing is loading, the listing reloads from the start. Otherwise nothing
            // reloads: a pull 10 s after a page only stops the spinner, and a pull during a load
            // leaves the spinner running until that load finishes.
            setOnRefreshListener {
                if (!utils.isNetworkConnected()) {
                    showNoConnection()
                    isRefreshing = false
                    return@setOnRefreshListener
                }
                if (currentTimeMillis - lastLoadTime >= 30000L && !isLoading) {
                    reloadFromStart()
                    return@setOnRefreshListener
                }
                if (!isLoading) {
                    lifecycleScope.launch {
                        isRefreshing = false
                    }
                }
            }
        }

        requireBinding.recyclerView.apply {
            // Fixed size means adapter changes do not resize the RecyclerView itself. Up to 50
            // off-screen item views are cached without rebinding, so scrolling back to them does
            // not rerun loadThumbnail.
            setHasFixedSize(true)
            setItemViewCacheSize(50)
            // loadMoreListener reads gridLayoutManager, which is assigned below before any scroll
            // can happen.
            addOnScrollListener(loadMoreListener)
            addOnScrollListener(fabScrollListener)
            // A new adapter is created for each view; the lateinit fields are assigned here.
            imageAdapter = ImageAdapter()
            adapter = this@MainFragment.imageAdapter
            val resId = if (prefs.getBoolean("large_grid_image", false)) R.integer.col_count_l else R.integer.col_count
            val colCount = resources.getInteger(resId)
            // Any exception from the base layout pass is caught and dropped instead of reaching
            // the caller.
            gridLayoutManager = object : GridLayoutManager(context, colCount) {
                override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
                    try {
                        super.onLayoutChildren(recycler, state)
                    } catch (ex: Exception) {
                        // do nothing
                    }
                }
            }
            layoutManager = gridLayoutManager
        }

        // Offline, this returns before the first load, the wifi warning, the slideshow start and
        // the speed-dial setup below.
        if (!utils.isNetworkConnected()) {
            showNoConnection()
            return
        } else if (items.isEmpty()) {
            // The pager reads the listing's posts by position from the database, so a listing
            // starts from an empty table.
            db.clearPostData(isTemporary)
            // Reached only when items is empty; a view recreated while the fragment still holds
            // posts shows them without a new request.
            loadPosts(true)
        }

        // The warning shows only off wifi and while "warn_no_wifi" is on, which is the default.
        if (!utils.isWifiConnected() && prefs.getBoolean("warn_no_wifi", true)) {
            snackbar = Snackbar.make(requireBinding.recyclerView, R.string.no_wifi_connection, Snackbar.LENGTH_LONG)
                .also { sb -> sb.show() }
        }

        // Opens the pager at position 0 right away, before the first page has been handled. Unlike
        // onClick, "saved" does not set showAboutMi here.
        if (requireArguments().getBoolean("slideshow")) {
            val showAboutMi = "all" == requireArguments().getString("subreddit")
                    || "Frontpage" == requireArguments().getString("subreddit")
            startActivity(
                Intent(activity, ImagePagerActivity::class.java).apply {
                    putExtra("showAboutMi", showAboutMi)
                    putExtra("slideshow", true)
                    putExtra("position", 0)
                    putExtra("is_temporary", isTemporary)
                }
            )
        }

        // Five speed-dial actions, each mapped by id to a MainActivity method in the listener
        // below.
        requireBinding.fab.apply {
            addActionItem(
                SpeedDialActionItem.Builder(R.id.open_favorites, R.drawable.ic_favorite)
                    .setLabel(R.string.open_favorites)
                    .setLabelColor(ContextCompat.getColor(requireContext(), R.color.fab_label))
                    .create()
            )
            addActionItem(
                SpeedDialActionItem.Builder(R.id.open_my_subreddits, R.drawable.ic_my_subreddits)
                    .setLabel(R.string.open_my_subreddits)
                    .setLabelColor(ContextCompat.getColor(requireContext(), R.color.fab_label))
                    .create()
            )
            addActionItem(
                SpeedDialActionItem.Builder(R.id.open_frontpage, R.drawable.ic_turned_in)
                    .setLabel(R.string.open_frontpage)
                    .setLabelColor(ContextCompat.getColor(requireContext(), R.color.fab_label))
                    .create()
            )
            addActionItem(
                SpeedDialActionItem.Builder(R.id.open_all, R.drawable.ic_turned_in)
                    .setLabel(R.string.open_all)
                    .setLabelColor(ContextCompat.getColor(requireContext(), R.color.fab_label))
                    .create()
            )
            addActionItem(
                SpeedDialActionItem.Builder(R.id.open_saved, R.drawable.ic_turned_in)
                    .setLabel(R.string.open_saved)
                    .setLabelColor(ContextCompat.getColor(requireContext(), R.color.fab_label))
                    .create()
            )
        }

        requireBinding.fab.setOnActionSelectedListener { action: SpeedDialActionItem ->
            when (action.id) {
                R.id.open_all -> (requireActivity() as MainActivity).openAll()
                R.id.open_favorites -> (requireActivity() as MainActivity).openFavorites()
                R.id.open_frontpage -> (requireActivity() as MainActivity).openFrontpage()
                R.id.open_my_subreddits -> (requireActivity() as MainActivity).openMySubreddits()
                R.id.open_saved -> (requireActivity() as MainActivity).openSaved()
            }
            // Returning false lets the speed dial close after an action is chosen.
            false
        }
    }

    /**
     * Recomputes the column count from the resources of the new configuration and rebinds every
     * item.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val resId = if (prefs.getBoolean("large_grid_image", false)) R.integer.col_count_l else R.integer.col_count
        val colCount = resources.getInteger(resId)
        gridLayoutManager.spanCount = colCount
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * Picks the thumbnail for one grid cell. A "default" thumbnail first falls back to the first
     * stored media entry's thumbnail. A real thumbnail is loaded as is, except for pbs.twimg.com
     * posts. "default" and "nsfw" take the image from the post url by domain, and some cases fetch
     * a url and cache it under the post url's hash. Glide.with(this) ties these loads to the
     * fragment's lifecycle.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun loadThumbnail(data: SubredditData, view: ImageView) {
        var thumbnail: String? = data.thumbnail
        if ("default" == thumbnail) {
            // Media entries are stored by addGalleryItems and addCrosspostImages while the page is
            // parsed.
            val albums = db.getMediaMetadata(data.id)
            if (albums.isNotEmpty()) {
                thumbnail = albums.first().thumbnail
            }
        }

        // Without this branch "spoiler" would be handed to Glide as a url, since the next check
        // only excludes "default" and "nsfw".
        if (thumbnail == "spoiler") {
            view.setImageResource(R.drawable.ic_spoiler)
        } else if ("default" != thumbnail && "nsfw" != thumbnail) {
            if (data.domain.contains("pbs.twimg.com")) {
                loadTwitterThumbnail(data.url, view)
                return
            }
            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_no_thumbnail)
                .priority(Priority.HIGH)
            Glide.with(this)
                .load(thumbnail)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(view)
        } else {
            // Here thumbnail is "default" or "nsfw", so the image has to come from the post url.
            var imageUrl: String? = data.url
            val domain = data.domain
            // true when imageUrl still has to be turned into a thumbnail url
            val resolveUrl: Boolean
            if (imageUrl != null) {
                if (domain.contains("imgur")) {
                    // For an imgur.com/a/ album, the url stored under the post url's hash is used
                    // when present. Otherwise the album page is fetched by loadLinkThumbnail,
                    // which caches what it finds for later binds.
                    if (imageUrl.contains("imgur.com/a/")) {
                        if (hasNoThumbnail(thumbnail)) {
                            imageUrl = db.getThumbnailUrl(data.url.hashCode())
                            if (imageUrl == null) {
                                loadLinkThumbnail(view, data.url)
                                return
                            }
                        } else {
                            imageUrl = thumbnail
                        }
                        resolveUrl = false
                    } else if (!imageUrl.contains("imgur.com/gallery/")) {
                        imageUrl = toImageUrl(imageUrl)
                        resolveUrl = true
                    } else {
                        // Gallery links fall back to toImageUrl when nothing is cached, without
                        // fetching the page.
                        if (hasNoThumbnail(thumbnail)) {
                            imageUrl = db.getThumbnailUrl(data.url.hashCode())
                            if (imageUrl == null) {
                                imageUrl = toImageUrl(data.url)
                            }
                        } else {
                            imageUrl = thumbnail
                        }
                        resolveUrl = false
                    }
                } else {
                    // YouTube hosts without a thumbnail and DeviantArt posts without one load
                    // asynchronously. pbs.twimg.com posts load the image directly. Every other url
                    // falls through to the resolve step.
                    if (!domain.startsWith("youtube.com") && !domain.contains(".youtube.com") && !domain.contains("youtu.be")) {
                        if (domain.startsWith("deviantart.com")) {
                            if (hasNoThumbnail(thumbnail)) {
                                loadDeviantArtThumbnail(data.url, view)
                                return
                            }
                        } else if (domain.contains("pbs.twimg.com")) {
                            loadTwitterThumbnail(data.url, view)
                            return
                        }
                    } else if (hasNoThumbnail(thumbnail)) {
                        loadYoutubeThumbnail(data, view)
                        return
                    }
                    resolveUrl = true
                }
            } else {
                resolveUrl = true
            }

            if (imageUrl == null) {
                view.setImageResource(R.drawable.ic_no_thumbnail)
                return
            }

            // imgur urls are converted again, gfycat and redgifs get a derived thumbs url, and
            // streamable goes through getPreviewUrl. Other hosts keep thumbnail as it is.
            if (resolveUrl) {
                if (imageUrl.contains("imgur.com")) {
                    val resolved = toImageUrl(imageUrl)
                    // resolved is taken when it is null or a well-formed web url; any other result
                    // leaves thumbnail unchanged.
                    if (resolved == null || Patterns.WEB_URL.matcher(resolved).matches()) {
                        thumbnail = resolved
                    }
                    // A null result drops the post from items and from the stored set, so later
                    // posts move up one position.
                    if (thumbnail == null) {
                        items.remove(data)
                        db.removePostData(data.id, isTemporary)
                        // The adapter is notified in a posted runnable because this code runs
                        // inside onBindViewHolder, during RecyclerView's layout, when dataset
                        // notifications are not allowed.
                        requireBinding.recyclerView.post {
                            if (!isAdded) return@post
                            requireBinding.recyclerView.adapter?.notifyDataSetChanged()
                        }
                        return
                    }
                } else if (!imageUrl.contains("gfycat.com") && !imageUrl.contains("redgifs.com")) {
                    if (imageUrl.contains("streamable.com")) {
                        thumbnail = getPreviewUrl(data)
                    }
                } else {
                    thumbnail = getThumbnailUrl(data)
                }

                // An empty thumbnail on a gif post shows the placeholder instead of handing Glide
                // an empty url.
                if (thumbnail == null) {
                    view.setImageResource(R.drawable.ic_no_thumbnail)
                } else if (thumbnail.isEmpty() && data.isGif) {
                    showPlaceholder(view)
                } else {
                    val options = RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.ic_no_thumbnail)
                        .priority(Priority.HIGH)
                    Glide.with(this)
                        .load(thumbnail)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options)
                        .into(view)
                }
            } else if (imageUrl.isNotEmpty() && data.isGif) {
                showPlaceholder(view)
            } else {
                val options = RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_no_thumbnail)
                    .priority(Priority.HIGH)
                Glide.with(this)
                    .load(imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(options)
                    .into(view)
            }
        }
    }

    private fun getThumbnailUrl(e: SubredditData): String {
        var imageUrl = e.url

        // don't bother for all lowercase urls
        if (imageUrl.none { it.isUpperCase() }) {
            // For such urls the post's own thumbnail field is returned unchanged.
            return e.thumbnail
        }

        // Anything after '#' is dropped, so "…/AbcDef#x" becomes "…/AbcDef".
        val index = imageUrl.indexOf("#")
        if (index != -1) {
            imageUrl = imageUrl.substring(0, index)
        }

        if (imageUrl.endsWith(".html")) {
            imageUrl = imageUrl.replace(".html", "")
        }

        // hostString becomes the first host label, and replace then changes every occurrence of
        // that label in the whole url, not only in the host.
        var hostString = Uri.parse(imageUrl).host
        if (hostString != null) {
            hostString = hostString.substring(0, hostString.indexOf("."))
            imageUrl = if ("gfycat" != hostString) {
                imageUrl.replace(hostString, "thumbs")
            } else {
                imageUrl.replace("gfycat.", "thumbs.gfycat.")
            }
        }
        // Media extensions are removed wherever they appear, so that "-mobile.jpg" takes their
        // place. For example, "…/AbcDef.mp4" becomes "…/AbcDef-mobile.jpg".
        imageUrl = imageUrl.replace(".gif", "")
            .replace(".mp4", "")
            .replace(".webm", "")
        // A url that already contains "-mobile" only gets ".jpg" appended.
        imageUrl += if (imageUrl.contains("-mobile")) ".jpg" else "-mobile.jpg"

        return imageUrl
    }

    /**
     * Returns the post thumbnail unless it is "default" or "nsfw". Those give null, which
     * loadThumbnail shows as the no-thumbnail icon.
     */
    private fun getPreviewUrl(e: SubredditData): String? {
        val url = e.thumbnail
        return if ("default" == url || "nsfw" == url) null else url
    }

    /**
     * Loads the no-thumbnail drawable through Glide rather than setImageResource, so any earlier
     * Glide request on the recycled view is replaced and cannot overwrite it later.
     */
    private fun showPlaceholder(view: ImageView) {
        val options = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.ic_no_thumbnail)
            .priority(Priority.HIGH)
        Glide.with(this)
            .load(R.drawable.ic_no_thumbnail)
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(options)
            .into(view)
    }

    /**
     * Drops the query string, so "…/media/x.jpg?name=small" becomes "…/media/x.jpg".
     * Glide.with(view) ties the load to the view's host, and no crop or crossfade is applied.
     */
    private fun loadTwitterThumbnail(url: String, view: ImageView) {
        var imageUrl = url
        if (imageUrl.contains("?")) {
            imageUrl = imageUrl.substring(0, imageUrl.indexOf("?"))
        }
        val options = RequestOptions()
            .placeholder(R.drawable.ic_no_thumbnail)
            .priority(Priority.HIGH)
        Glide.with(view)
            .load(imageUrl)
            .apply(options)
            .into(view)
    }

    /**
     * Builds a YouTube thumbnail url from the post url and stores it in data.thumbnail, in memory
     * only. The url is percent-decoded and passed through toSpanned first. The id is the "v"
     * parameter, as in "…/watch?v=Xy12", or else the last path segment, as in "youtu.be/Xy12"; any
     * "?" left in it is removed. Without an id, the post's own thumbnail is used.
     */
    private fun loadYoutubeThumbnail(data: SubredditData, view: ImageView) {
        val url = data.url
        var decodedUrl = url
        try {
            decodedUrl = URLDecoder.decode(url, "utf-8")
            decodedUrl = decodedUrl.toSpanned().toString()
        } catch (ex: UnsupportedEncodingException) {
            logNonFatal(ex)
        }

        val uri = Uri.parse(decodedUrl)
        val videoId = uri.getQueryParameter("v") ?: uri.lastPathSegment
        val thumbnailUrl = if (videoId == null) {
            data.thumbnail
        } else {
            getString(R.string.youtube_thumbnail_default, videoId.replace("?", ""))
        }
        data.thumbnail = thumbnailUrl

        val options = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.youtube_not_found)
            .priority(Priority.HIGH)
        Glide.with(this)
            .load(thumbnailUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(options)
            .into(view)
    }

    /**
     * Shows the placeholder at once, then uses a url cached under the post url's hash or fetches
     * oEmbed JSON from the endpoint formatted with the post url. A found thumbnail_url is loaded
     * and cached. The whole JSON is written to oembedCacheDir in a file named by that hash, even
     * when it has no thumbnail_url. On error the placeholder stays and the error is logged.
     */
    private fun loadDeviantArtThumbnail(url: String, view: ImageView) {
        showPlaceholder(view)
        val imageUrl = db.getThumbnailUrl(url.hashCode())
        if (imageUrl != null) { // use cached image url
            Glide.with(this)
                .load(imageUrl)
                .into(view)
            return
        }

        val endpoint = getString(R.string.oembed_deviantart, url)
        disposables.add(
            utils.fetchJson(endpoint)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SingleObserverCallback<JsonObject>() {
                    override fun onSuccess(json: JsonObject?) {
                        if (!isAdded) return
                        if (json == null) return
                        if (json.has("thumbnail_url")) {
                            val thumbnailUrl = json.get("thumbnail_url").asString
                            Glide.with(this@MainFragment)
                                .load(thumbnailUrl)
                                .into(view)
                            db.saveThumbnailUrl(url.hashCode(), thumbnailUrl)
                        }
                        val file = File(this@MainFragment.oembedCacheDir, url.hashCode().toString())
                        try {
                            utils.writeStringToFile(json.toString(), file)
                        } catch (ex: IOException) {
                            logNonFatal(ex)
                        }
                    }

                    override fun onError(e: Throwable) {
                        logNonFatal(e)
                    }
                }))
    }

    private fun loadLinkThumbnail(view: ImageView, url: String) {
        disposables.add(
            utils.fetchText(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SingleObserverCallback<String>() {
                    override fun onSuccess(html: String?) {
                        if (!isAdded) return
                        if (html == null) {
                            view.setImageResource(R.drawable.ic_no_thumbnail)
                            return
                        }

                        val tag = "<link rel=\"image_src\""
                        val startIndex = html.indexOf(tag)
                        if (startIndex != -1) {
                            // get image_src href url using string reading magic
                            val hrefStart = html.indexOf("href=\"", startIndex) + 6
                            val index = html.indexOf("\"", hrefStart)
                            val cleanUrl = html.substring(hrefStart, index)
                            val imageUrl = toImageUrl(cleanUrl)

                            if (imageUrl != null) {
                                db.saveThumbnailUrl(url.hashCode(), imageUrl)
                                val options = RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_no_thumbnail)
                                    .priority(Priority.HIGH)
                                Glide.with(this@MainFragment)
                                    .load(imageUrl)
                                    .apply(options)
                                    .into(view)
                            } else {
                                db.saveThumbnailUrl(url.hashCode(), "noimage")
                                view.setImageResource(R.drawable.ic_no_thumbnail)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        logNonFatal(e)
                        view.setImageResource(R.drawable.ic_no_thumbnail)
                    }
                })
        )
    }

    private fun getPostType(url: String): Int {
        if (url.contains("g.redditmedia.com") || url.contains("v.redd.it")) {
            return 2
        } else if (url.contains("reddit.com/gallery")) {
            return 0
        }
        val uri = Uri.parse(url)
        // A url with no path segment is rejected here, before the host list is consulted.
        val fileName = uri.lastPathSegment ?: return -1
        // lastPathSegment excludes the query, so "a.png?x=1" still counts as ".png".
        if (fileName.endsWith(".jpg") || fileName.endsWith(".png")) { // regular image
            return 0
        } else if (fileName.endsWith(".gif")) { // embedded gif
            return 1
        } else if (fileName.endsWith(".jpeg")) {
            return 0
        } else if (fileName.endsWith(".gifv")) {
            return 2
        }

        return if (url.contains("imgur.")) {
            0
        } else if (url.contains("reddituploads.com") ||
            url.contains("gfycat.") ||
            url.contains("redgifs.") ||
            url.contains("streamable.com") ||
            url.contains("twitch.tv") ||
            url.contains("clippituser.tv") ||
            url.contains("streamja.com") ||
            url.contains("streamwo.com") ||
            url.contains("vidsli.com") ||
            url.contains("up.streamgg.com") ||
            url.contains("mixture.gg") ||
            url.contains("deviantart.com") ||
            url.contains("dailymotion.com") ||
            url.contains("vimeo.com") ||
            url.contains("bdata-producedclips.mlb.com") ||
            url.contains("v.fodder.gg") ||
            url.contains("video.twimg.com") ||
            url.contains("itemfix.com") ||
            url.contains("zippyimage.com") ||
            url.contains("imgbb.com") ||
            url.contains("freeimage.host") ||
            url.contains("imgbox.com") ||
            url.contains("imageshack.com") ||
            ((url.startsWith("youtube.com") ||
                    url.contains(".youtube.com") ||
                    url.contains("youtu.be")) && !url.contains("%") && !url.contains("/user/"))) {
            0
        } else {
            -1
        }
    }

    /**
     * True for null, for the placeholder values "default" and "nsfw", and for strings made only of
     * spaces or control characters. "spoiler" counts as a thumbnail.
     */
    private fun hasNoThumbnail(str: String?): Boolean {
        return str == null || "default" == str || "nsfw" == str || str.trim { it <= ' ' }.isEmpty()
    }

    /**
     * Requests the next page, or the first one when afterCursor is null; loadMore only chooses the
     * bottom progress display. Example: front page, logged in, afterCursor "t3_x" and sort "top"
     * give reddit_url_2 with "top" and "t3_x", plus the suffix from sortOrder.format. Saved
     * listings replace the endpoint entirely when a username is stored, which drops that suffix.
     */
    internal fun loadPosts(loadMore: Boolean) {
        if (!utils.isNetworkConnected()) {
            showNoConnection()
            return
        }

        // loadMore is recorded before the reachedEnd check, so the receiver's
        // loadPosts(loadMoreRequested) and hideActivityCircle see the latest mode.
        loadMoreRequested = loadMore

        if (reachedEnd) {
            // A finished listing makes no request; only the refresh controls are restored.
            enableRefresh()
            return
        }

        requireBinding.noConnection.visibility = View.GONE

        // Checked again after the view change above; returning here does not change isLoading,
        // which is set only below.
        if (!isAdded || !utils.isNetworkConnected()) return

        // Counts requests since the last end-of-listing reset. handlePostsResponse uses it to set
        // the title on the first request and for its sparse-results check.
        requestCount++

        isLoading = true

        // The "subreddit" argument is required; the !! throws when it is missing.
        var currentSubreddit = requireArguments().getString("subreddit")!!
        // Ignore items of type 1 are subreddits, the same list handlePostsResponse filters by. An
        // ignored listing gets a toast and a null response, which clears isLoading.
        if (db.containsIgnoreItem(1, currentSubreddit)) {
            showLongToast(R.string.sub_in_ignore_list)
            handlePostsResponse(null)
            return
        }
        if (getString(R.string.my_front_page) == currentSubreddit) {
            currentSubreddit = getString(R.string.my_front_page)
            isFrontPage = true
        }

        // The stored sort order for this listing. sortBy is placed into the endpoint and, for
        // "top" and "controversial", also formatted into the suffix below.
        val sortOrder = db.getSortOrder(currentSubreddit)
        val sortType = sortOrder.sortBy
        var endpoint: String
        // Front-page endpoints use the sort only when logged in; the logged-out variants take just
        // the cursor, or nothing.
        if (isFrontPage) {
            endpoint = if (afterCursor != null) {
                if (isLoggedIn()) {
                    getString(R.string.reddit_url_2, sortType, afterCursor)
                } else {
                    getString(R.string.reddit_url_6, afterCursor)
                }
            } else {
                if (isLoggedIn()) {
                    getString(R.string.reddit_url_1, sortType)
                } else {
                    getString(R.string.reddit_url_5)
                }
            }
        } else {
            endpoint = if (afterCursor != null) {
                getString(R.string.reddit_url_4, currentSubreddit, sortType, afterCursor)
            } else {
                getString(R.string.reddit_url_3, currentSubreddit, sortType)
            }
        }

        if ("top" == sortType || "controversial" == sortType) {
            endpoint += String.format(sortOrder.format, sortType)
        }

        if (loadMore) {
            showLoadMoreProgress()
        }

        // For the saved listing with a stored username, the endpoint is replaced; without a
        // username, the endpoint built above is kept.
        if (getString(R.string.my_saved) == currentSubreddit) {
            val name = prefs.getString("username", null)
            if (name != null) {
                endpoint = if (afterCursor != null) {
                    getString(R.string.reddit_url_saved_cont, name, afterCursor)
                } else {
                    getString(R.string.reddit_url_saved, name)
                }
            }
        }

        val h = HashMap<String, String>()
        // Without a stored token the header is "bearer " with an empty value, and the modhash
        // header is likewise empty when none is stored.
        h["Authorization"] = "bearer ${prefs.getString("access_token", "")}"
        h["X-Modhash"] = prefs.getString("modhash", "")!!
        h["User-Agent"] = api.getUserAgent()
        // Captured before the request so the parse-failure handler can tell whether
        // handlePostsResponse already stored a newer cursor.
        val requestedCursor = afterCursor

        // The response is handled on the main thread, and the subscription is kept in disposables
        // so onDestroyView can dispose it.
        disposables.add(
            utils.fetchJson(endpoint, h)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SingleObserverCallback<JsonObject>() {
                    override fun onSuccess(json: JsonObject?) {
                        if (!isAdded) return

                        // A null body counts as a failed page.
                        if (json == null) {
                            enableRefresh()
                            handlePostsResponse(null)
                            return
                        }

                        try {
                            // An "error" field holds an HTTP status. 404 shows page not found, 403
                            // shows the activity's rate-limit error, and 401 while logged in takes
                            // the retry below. 401 while logged out shows nothing, and every other
                            // status shows the connection error. Each case except the retry then
                            // ends in a null response.
                            if (json.has("error")) {
                                when (json.get("error").asInt) {
                                    HttpURLConnection.HTTP_NOT_FOUND -> showShortToast(R.string.page_not_found)
                                    HttpURLConnection.HTTP_FORBIDDEN -> (requireActivity() as MainActivity).showRateLimitError()
                                    // On 401 a stored token is removed and the same request is
                                    // sent again once, now with an empty bearer value.
                                    HttpURLConnection.HTTP_UNAUTHORIZED -> if (isLoggedIn()) {
                                        val editor = prefs.edit()
                                        editor.remove("access_token")
                                        editor.apply()
                                        // The retry is launched in lifecycleScope, so it is tied
                                        // to the fragment's lifecycle. It skips the null response
                                        // below, leaving isLoading set until the retried request
                                        // finishes.
                                        lifecycleScope.launch(exceptionHandler) {
                                            loadPosts(loadMore)
                                        }
                                        return
                                    }
                                    else -> (requireActivity() as MainActivity).showConnectionError()
                                }

                                // quick recovery
                                handlePostsResponse(null)
                            } else {
                                val rootData = json.get("data").asJsonObject
                                // A page is accepted when it has children, or when both "after"
                                // and "before" are JSON null. An empty page that still carries a
                                // cursor is reported as not found.
                                if ((rootData.get("after").isJsonNull && rootData.get("before").isJsonNull) ||
                                    rootData.get("children").asJsonArray.size() != 0) {
                                    handlePostsResponse(json)
                                } else {
                                    showShortToast(R.string.page_not_found)
                                    // quick recovery
                                    handlePostsResponse(null)
                                }
                            }
                        } catch (ex: Exception) {
                            logNonFatal(ex)
                            // A parse failure goes on only if handlePostsResponse had already
                            // stored a new cursor before failing: that next page is requested. The
                            // page that failed is not requested again.
                            if (afterCursor != null && afterCursor != requestedCursor) {
                                loadPosts(true)
                            } else {
                                handlePostsResponse(null)
                                if (imageAdapter.itemCount == 0) {
                                    showNoPicsDialog()
                                }
                                if (ex !is IndexOutOfBoundsException) {
                                    showTryAgainLaterToast()
                                }
                            }
                        }
                    }

                    // JsonParseException shows the heavy-load notice, and any other error except
                    // cancellation shows the no-connection view and a timeout toast. Every error
                    // except cancellation finishes with a null response. kotlinx.coroutines
                    // aliases the imported CancellationException on the JVM, so coroutine
                    // cancellation matches it too.
                    override fun onError(e: Throwable) {
                        logNonFatal(e)
                        if (e is JsonParseException) {
                            showHeavyLoad()
                        } else {
                            // A cancelled request only re-enables refresh and clears the loading
                            // state.
                            if (e is CancellationException) {
                                isLoading = false
                                enableRefresh()
                                return
                            }
                            requireBinding.noConnection.visibility = View.VISIBLE
                            showLongToast(R.string.connection_timed_out)
                        }

                        handlePostsResponse(null)
                    }
                }))
    }

    /**
     * Finishes each page load. isLoading is cleared before the isAdded check so a detached
     * fragment does not stay blocked. A null json only restores the refresh controls. Otherwise
     * the cursor is stored and the children are filtered and parsed in order. The whole list is
     * then saved and the grid refreshed, and either another page is requested through
     * "load_more_json" or the page counter advances.
     */
    @SuppressLint("DefaultLocale", "NotifyDataSetChanged")
    private fun handlePostsResponse(json: JsonObject?) {
        isLoading = false
        if (!isAdded) return

        // The activity title is set from the argument only on the first request since requestCount
        // was last reset.
        if (requestCount == 1) {
            requireActivity().title = requireArguments().getString("subreddit")
        }

        if (json == null) {
            enableRefresh()
            return
        }

        val children = json.getAsJsonObject("data").getAsJsonArray("children")
        val after = json.getAsJsonObject("data").get("after")
        // A JSON null "after" marks the listing as finished for the scroll listener and for
        // loadPosts.
        afterCursor = if (after is JsonNull) null else after.asString

        val size = children.size()
        // Ignore lists by type: 4 holds subreddits whose NSFW posts are still shown, 0 domains, 3
        // flairs, 2 title words and 1 subreddits.
        val nsfwSubreddits = db.getIgnoreItems(4)
        val ignoredDomains = db.getIgnoreItems(0)
        val ignoredFlairs = db.getIgnoreItems(3)
        val ignoredTitles = db.getIgnoreItems(2)
        val ignoredSubreddits = db.getIgnoreItems(1)
        for (i in 0 until size) {
            // Only t3 children are taken; any other kind is skipped.
            if ("t3" != children[i].asJsonObject.get("kind").asString) continue
            val obj = children[i].asJsonObject.getAsJsonObject("data")
            // Self posts are skipped only while logged in.
            if (isLoggedIn() && obj.get("is_self").asBoolean) continue

            val subreddit = obj.get("subreddit").asString
            // NSFW posts pass when the "nsfw" preference is on or when the subreddit is in the
            // type-4 list, compared without case.
            var showNsfw = prefs.getBoolean("nsfw", false)
            if (!showNsfw) {
                showNsfw = nsfwSubreddits.any { subreddit.equals(it.item, ignoreCase = true) }
            }
            if (!showNsfw && obj.get("over_18").asBoolean) continue

            val url = obj.get("url").asString
            if (url == null || url.contains("imgur.com/user/") || url.contains("imgur.com/account/")) continue

            // Title and flair filters are case-insensitive substring matches, so an ignored title
            // word "cat" also drops a title containing "Concatenate".
            val title = obj.get("title").asString.lowercase(Locale.ROOT)
            if (ignoredTitles.any { title.contains(it.item.lowercase(Locale.ROOT)) }) continue

            if (!obj.get("link_flair_text").isJsonNull) {
                val flair = obj.get("link_flair_text").asString.lowercase(Locale.ROOT)
                if (ignoredFlairs.any { flair.contains(it.item.lowercase(Locale.ROOT)) }) continue
            }

            // parsePost runs before the subreddit and duplicate checks, so media metadata for a
            // post dropped below may already be stored.
            val data = parsePost(obj)
            // items.contains relies on the equality of SubredditData, so a post already held is
            // not added twice.
            if (ignoredSubreddits.any { it.item.equals(subreddit, ignoreCase = true) } || items.contains(data)) continue

            val type = getPostType(url)
            if (type == -1) continue
            if (type == 1) {
                data.isGif = true
            } else if (type == 2) {
                data.isGifv = true
            }
            // Domain filters are substring matches against the url, not against the domain field.
            if (!ignoredDomains.any { url.contains(it.item) } && !items.contains(data)) {
                items.add(data)
            }
        }

        // The full list is written each time, not only this page.
        db.savePostData(items, isTemporary)

        // After more than three requests that yielded at most three posts each, the chain stops.
        // Example: requestCount 4 and 12 posts gives 12 ≤ 12. With 0 posts, the no-pictures dialog
        // sets reachedEnd. Otherwise, unless the post count equals this page's child count, a null
        // response restores refresh and the method returns before notifying the adapter or
        // requesting more.
        if (requestCount > 3 && items.size <= requestCount * 3) {
            if (items.size == 0) {
                showNoPicsDialog()
            } else if (items.size != size) {
                handlePostsResponse(null)
                return
            }
        }

        imageAdapter.notifyDataSetChanged()

        if (items.isNotEmpty()) {
            // The listener gets the first held post's subredditId, which keeps the first page's
            // value on later pages.
            subredditListener?.onSubredditChanged(items.first().subredditId)
        }

        // While a cursor exists and fewer than pagesLoaded * 50 posts are held, another page is
        // requested through the broadcast. Example: with pagesLoaded 1, 30 posts trigger another
        // page. Reaching 55 raises pagesLoaded to 2, announces json_loaded and hides the progress.
        // Later pages then come from scrolling, and automatic requests resume until 100 posts are
        // held.
        if (afterCursor != null) {
            if (items.size < pagesLoaded * 50) {
                val intent = Intent()
                intent.action = "load_more_json"
                intent.putExtra("is_temporary", isTemporary)
                sendFragmentLocalBroadcast(intent)
            } else {
                pagesLoaded++
                broadcastJsonLoaded()
                hideActivityCircle(true)
                // showLoadMoreProgress turned pull-to-refresh off while the page loaded
                enableRefresh()
            }
        }

        lastLoadTime = currentTimeMillis
        // A page with fewer than 50 children is taken as the last one. reachedEnd is cleared only
        // in reloadFromStart and on logged_in. While it is set, loadPosts does nothing but enable
        // refresh.
        reachedEnd = reachedEnd || size < 50
        // requestCount restarts at 0, so the title and the sparse check treat the next run of this
        // listing as new.
        if (reachedEnd) {
            requestCount = 0
            enableRefresh()
        }
    }

    /**
     * Builds a SubredditData from one post's JSON and stores its gallery or crosspost media
     * metadata. imgur urls are normalized first, and that url is used for the url field and for a
     * twimg thumbnail, which becomes the url plus ":thumb". likes becomes "", "true" or "false",
     * the values the vote branch and bind use. The rich-text flair is kept as raw JSON text for
     * bindFlair to parse.
     */
    private fun parsePost(data: JsonObject): SubredditData {
        var url = data.get("url").asString
        val domain = data.get("domain").asString

        if (domain.contains("imgur")) {
            url = normalizeImgurUrl(url, domain)
        }

        val permalink = data.get("permalink").asString
        val e = SubredditData(
            data.get("domain").asString,
            data.get("subreddit").asString,
            data.get("likes").let { return@let if (it.isJsonNull) "" else it.asString },
            data.get("id").asString,
            data.get("author").asString,
            data.get("score").asInt,
            data.get("over_18").asBoolean,
            if (url.contains(".twimg.com")) "$url:thumb" else data.get("thumbnail").asString,
            data.get("subreddit_id").asString,
            data.get("downs").asInt,
            permalink.toSpanned().toString(),
            data.get("name").asString,
            url.toSpanned().toString(),
            ups = data.get("ups").asInt,
            title = data.get("title").asString,
            createdUtc = data.get("created_utc").asInt,
            numComments = data.get("num_comments").asInt,
            linkFlairText = data.get("link_flair_text").let { return@let if (it.isJsonNull) null else it.asString },
            linkFlairRichText = data.get("link_flair_richtext").let { return@let if (it.isJsonNull) null else it.toString() },
            linkFlairType = data.get("link_flair_type").let { return@let if (it.isJsonNull) null else it.asString },
            linkFlairTextColor = data.get("link_flair_text_color").let { return@let if (it.isJsonNull) null else it.asString },
            linkFlairBgColor = data.get("link_flair_background_color").let { return@let if (it.isJsonNull) null else it.asString },
            isGif = false,
            isGifv = false,
            isSaved = data.get("saved").asBoolean,
            isVisited = data.get("visited").asBoolean
        )

        // Gallery errors propagate to the loadPosts handler, while crosspost errors are only
        // logged and the post is kept.
        if (data.has("gallery_data")) {
            addGalleryItems(e, data)
        } else {
            try {
                if (data.has("crosspost_parent_list")) {
                    // Every crosspost may add preview images and gallery items under the same post
                    // id.
                    val crossposts = data.getAsJsonArray("crosspost_parent_list")
                    for (i in 0 until crossposts.size()) {
                        val crosspost = crossposts[i] as JsonObject
                        if (crosspost.has("preview")) {
                            addCrosspostImages(e, crosspost)
                        }
                        if (crosspost.has("gallery_data")) {
                            addGalleryItems(e, crosspost)
                        }
                    }
                }
            } catch (ex: Exception) {
                logNonFatal(ex)
            }
        }

        return e
    }

    /**
     * Stores one media entry per preview image: the source url as link and the first resolution
     * url as preview, with no caption.
     */
    private fun addCrosspostImages(e: SubredditData, crosspost: JsonObject) {
        val preview = crosspost.getAsJsonObject("preview")
        val images = preview.getAsJsonArray("images")
        val len = images.size()
        if (len == 0) {
            return
        }

        val albums = mutableListOf<Album>()
        for (i in 0 until len) {
            val image = images[i] as JsonObject
            val url = image.getAsJsonObject("source").get("url").asString
            val link = url.toSpanned().toString()

            val resolutions = image.getAsJsonArray("resolutions")
            val res = resolutions.first() as JsonObject
            val previewUrl = res.get("url").asString

            albums.add(Album(e.id, null, link, previewUrl.toSpanned().toString()))
        }
        db.saveMediaMetadata(albums, e.id)
    }

    /**
     * Stores one media entry per gallery item, in gallery order, found in media_metadata by
     * media_id. Animated items use the "gif" source as link and the last preview as thumbnail.
     * Others use the last preview url as both, or the source "u" when there is no preview. Entries
     * without "m" are logged and skipped.
     */
    private fun addGalleryItems(e: SubredditData, postData: JsonObject) {
        if (!postData.has("gallery_data")) return

        val galleryObject = postData.get("gallery_data")
        if (galleryObject.isJsonNull) return

        val images = postData
            .getAsJsonObject("gallery_data")
            .getAsJsonArray("items")
        val len = images.size()
        if (len == 0) {
            return
        }

        val mediaMetaData = postData.getAsJsonObject("media_metadata")
        val albums = mutableListOf<Album>()
        for (i in 0 until len) {
            val image = images[i] as JsonObject
            var description: Spanned? = null
            val captionElement = image.get("caption")
            // Only a string caption is used; a JSON null or missing caption leaves it null.
            if (captionElement is JsonPrimitive) {
                captionElement.asString?.let {
                    description = it.toSpanned()
                }
            }
            val caption = description?.toString()
            val mediaId = image.get("media_id").asString
            val mediaEntry = mediaMetaData.get(mediaId).asJsonObject
            if (mediaEntry.has("m")) {
                val s = mediaEntry.getAsJsonObject("s")
                val p = mediaEntry.getAsJsonArray("p")
                if (s.has("gif")) {
                    val lastPreview = p.last().asJsonObject
                    val u = lastPreview.get("u").asString
                    val preview = u.toSpanned().toString()
                    albums.add(Album(e.id, caption, s.get("gif").asString, preview, "image/gif"))
                } else {
                    val type = mediaEntry.get("m").asString ?: "image/jpg"
                    if (p.size() != 0) {
                        val lastPreview = p.last().asJsonObject
                        val previewUrl = lastPreview.get("u").asString
                        val link = previewUrl.toSpanned().toString()
                        albums.add(Album(e.id, caption, link, link, type))
                    } else if (!s.isJsonNull && s.get("u") != null) {
                        // no preview images
                        val sourceUrl = s.get("u").asString
                        val link = sourceUrl.toSpanned().toString()
                        albums.add(Album(e.id, caption, link, link))
                    }
                }
            } else {
                ErrorLogger.log(">>>>$image")
            }
        }
        // Saved once, after all items, even when the list ended up empty.
        db.saveMediaMetadata(albums, e.id)
    }

    /**
     * Clears the cursor, the end flag, items and the stored posts, and empties the grid at once.
     * It then sends buffered visits and loads the first page from the callback, or directly when
     * nothing is buffered. pagesLoaded keeps its value, so automatic paging fills up to the
     * earlier page count again.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun reloadFromStart() {
        afterCursor = null
        reachedEnd = false
        items.clear()
        db.clearPostData(isTemporary)
        imageAdapter.notifyDataSetChanged()
        flushViewedNamesOrReload(callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                logNonFatal(e)
                // The first page is loaded even when sending the visits fails.
                loadPosts(false)
            }

            override fun onResponse(call: Call, response: Response) {
                // The response body is not read, so it is closed to release the connection.
                response.close()
                loadPosts(false)
            }
        })
    }

    /**
     * Sent without the is_temporary extra.
     */
    private fun broadcastJsonLoaded() {
        sendFragmentLocalBroadcast(Intent("json_loaded"))
    }

    /**
     * Shows a toast naming the listing, or the front-page variant, and the heavy-load banner for
     * 4000 ms; the delayed hide checks isAdded first.
     */
    private fun showHeavyLoad() {
        if (!isAdded) return

        val currentSubreddit = requireArguments().getString("subreddit")
        if (getString(R.string.my_front_page) == currentSubreddit) {
            showLongToast(R.string.reddit_under_heavy_load_2)
        } else {
            showLongToast(getString(R.string.reddit_under_heavy_load_1, currentSubreddit))
        }
        requireBinding.underHeavyLoad.visibility = View.VISIBLE
        requireBinding.underHeavyLoad.postDelayed(
            {
                if (!isAdded) return@postDelayed
                requireBinding.underHeavyLoad.visibility = View.GONE
            },
            4000
        )
    }

    /**
     * Ends paging for this listing and sets lastLoadTime to 0, so the next pull-to-refresh passes
     * the 30 s check and reloads from the start. The settings button forwards to the listener with
     * loggedIn false and the "reddit_pc2" key.
     */
    private fun showNoPicsDialog() {
        lastLoadTime = 0
        reachedEnd = true
        AlertDialog.Builder(requireActivity())
            .setMessage(R.string.subreddit_with_no_pics)
            .setPositiveButton(R.string.settings) { _: DialogInterface?, _: Int ->
                subredditListener?.onSettingsRequested(false, "reddit_pc2")
            }
            .create()
            .show()
    }

    /**
     * Forces the spinner and the bottom progress off, since no request is running that would hide
     * them.
     */
    private fun showNoConnection() {
        requireBinding.noConnection.visibility = View.VISIBLE
        showShortToast(R.string.no_network_found)
        hideActivityCircle(true)
    }

    /**
     * hideActivityCircle(false) does nothing while isLoading is set, but pull-to-refresh is
     * re-enabled either way.
     */
    fun enableRefresh() {
        if (!isAdded) return
        hideActivityCircle(false)
        lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
            requireBinding.swipeRefreshLayout.isEnabled = true
        }
    }

    /**
     * A forced call always stops the spinner and hides the progress layout unless a refresh is
     * showing. Otherwise, unless a load is running, it hides the layout only for load-more
     * requests.
     */
    private fun hideActivityCircle(force: Boolean) {
        if (!isAdded) return
        if (force) {
            lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
                if (!requireBinding.swipeRefreshLayout.isRefreshing) {
                    val a = AnimationUtils.loadAnimation(context, R.anim.scale_down)
                    requireBinding.progressLayout.startAnimation(a)
                    requireBinding.progressLayout.visibility = View.GONE
                }
                requireBinding.swipeRefreshLayout.isRefreshing = false
            }
        } else {
            // handlePostsResponse clears isLoading before it calls enableRefresh, so a finished
            // load gets past this check.
            if (isLoading) return
            lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
                if (loadMoreRequested) {
                    val a = AnimationUtils.loadAnimation(context, R.anim.scale_down)
                    requireBinding.progressLayout.startAnimation(a)
                    requireBinding.progressLayout.visibility = View.GONE
                }
                requireBinding.swipeRefreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * Sends buffered visits without a reload; it is called once 50 names are buffered and from
     * onDestroyView.
     */
    fun flushViewedNames() {
        flushViewedNamesOrReload(false, RedditApi.defaultCallback)
    }

    /**
     * Joins names with commas, e.g. {"t3_a", "t3_b"} becomes "t3_a,t3_b". The buffer is cleared
     * before the call, so a failed request does not restore the names. The callback runs only when
     * names were sent; with none buffered, reload calls loadPosts(false) directly, and otherwise
     * nothing happens.
     */
    private fun flushViewedNamesOrReload(reload: Boolean = true, callback: Callback) {
        if (viewedNames.isNotEmpty()) {
            val visits = TextUtils.join(",", viewedNames)
            viewedNames.clear()
            api.store_visits(visits, callback)
        } else if (reload) {
            loadPosts(false)
        }
    }

    companion object {
        val TAG: String = MainFragment::class.java.simpleName

        /**
         * Returns a fragment without arguments. The caller must add at least "subreddit" before it
         * is shown, because onViewCreated and loadPosts call requireArguments.
         */
        fun newInstance(): MainFragment {
            return MainFragment()
        }

        /**
         * Saturation 0 turns the image gray; bind creates a new filter for each viewed post.
         */
        fun createGrayscaleFilter(): ColorMatrixColorFilter {
            val cm = ColorMatrix()
            cm.setSaturation(0f)
            return ColorMatrixColorFilter(cm)
        }
    }

    /**
     * Implemented by the host activity and checked in onAttach.
     */
    interface SubredditListener {
        fun onSubredditChanged(subreddit: String)

        fun onSettingsRequested(loggedIn: Boolean, settings: String)
    }

    /**
     * bind runs flair, thumbnail, gray-out and title in that order; the early return in the title
     * branch skips only the title update.
     */
    private inner class ItemViewHolder(private val itemBinding: GridItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(data: SubredditData) {
            bindFlair(data)

            val imageView = itemBinding.imageView
            imageView.visibility = View.VISIBLE
            this@MainFragment.loadThumbnail(data, imageView)

            // When "is_gold" is off, the color filter is not touched, so a recycled view keeps the
            // filter from the post it showed before.
            if (prefs.getBoolean("is_gold", false)) {
                if (prefs.getBoolean("gray_out_viewed", false)) {
                    val currentSubreddit = requireArguments().getString("subreddit")
                    // The saved listing never grays out posts.
                    if (data.isVisited && getString(R.string.my_saved) != currentSubreddit) {
                        // means this post has been viewed
                        imageView.colorFilter = createGrayscaleFilter()
                    } else {
                        imageView.clearColorFilter()
                    }
                } else {
                    imageView.clearColorFilter()
                }
            }

            val desc = itemBinding.descText
            if (prefs.getBoolean("grid_titles", false)) {
                // An empty likes value means no vote, so the title is shown plain.
                if (data.likes.isEmpty()) {
                    desc.text = data.title.toSpanned()
                } else {
                    val titleString = data.title.toSpanned()
                    val s = SpannableString(titleString)
                    // "true" gets one color and any other non-empty value gets the other; the
                    // constants are ARGB ints.
                    val span = if ("true" == data.likes) {
                        ForegroundColorSpan(-0x29c00)
                    } else {
                        ForegroundColorSpan(-0x547c36)
                    }
                    try {
                        // The span covers the first word, or the whole title when it has no space,
                        // so "Sunset over hills" is colored from 0 to 6. If setSpan throws, bind
                        // returns before setting text or visibility.
                        s.setSpan(span, 0, if (s.contains(" ")) s.indexOf(" ") else s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } catch (ex: IndexOutOfBoundsException) {
                        logNonFatal(ex)
                        return
                    }
                    desc.text = s
                }
                desc.visibility = View.VISIBLE
            } else {
                desc.visibility = View.GONE
            }
        }

        /**
         * Rebuilds the flair card, starting hidden, and shows nothing unless flairs are enabled
         * for the subreddit. Rich-text flair is parsed from the stored JSON text into emoji images
         * and text parts, while plain flair becomes one text view. Text is black for "dark" and
         * white otherwise. The card background comes from the post's color, "transparent", or the
         * opposite of the text color.
         */
        private fun bindFlair(data: SubredditData) {
            itemBinding.flairCard.visibility = View.GONE

            if (!db.getShowFlairs(data.subreddit)) return

            itemBinding.flairLayout.removeAllViews()
            if ("richtext" == data.linkFlairType) {
                itemBinding.flairCard.visibility = View.VISIBLE
                val rtJsonArray = JsonParser.parseString(data.linkFlairRichText) as JsonArray
                val size = rtJsonArray.size()
                // An empty rich-text array leaves the card visible, with no children and its
                // previous background.
                if (size == 0) return

                itemBinding.flairLayout.removeAllViews()
                val aliasesAdded = HashSet<String>()
                for (i in 0 until size) {
                    val jsonObject = rtJsonArray[i].asJsonObject
                    if (jsonObject.has("a")) {
                        // alias
                        val alias = jsonObject["a"].asString
                        aliasesAdded.add(alias)
                    }
                }
                // Parts with "a" load their "u" image; other parts show their "t" text.
                for (i in 0 until size) {
                    val jsonObject = rtJsonArray[i].asJsonObject
                    if (jsonObject.has("a")) {
                        // emoji
                        val url = jsonObject["u"].asString
                        itemBinding.flairLayout.addView(createFlairImage(url))
                    } else {
                        val text = jsonObject["t"].asString
                        val tv = createFlairText(text)
                        if ("dark" == data.linkFlairTextColor) {
                            tv.setTextColor(Color.BLACK)
                        } else {
                            tv.setTextColor(Color.WHITE)
                        }
                        itemBinding.flairLayout.addView(tv)
                    }
                }
            } else {
                val flairText = data.linkFlairText ?: return
                itemBinding.flairCard.visibility = View.VISIBLE
                val tv = createFlairText(flairText)
                if ("dark" == data.linkFlairTextColor) {
                    tv.setTextColor(Color.BLACK)
                } else {
                    tv.setTextColor(Color.WHITE)
                }
                itemBinding.flairLayout.addView(tv)
            }

            itemBinding.flairCard.apply {
                if (data.linkFlairBgColor != null && "" != data.linkFlairBgColor) {
                    if ("transparent" == data.linkFlairBgColor) {
                        setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), android.R.color.transparent)))
                    } else {
                        try {
                            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and some color
                            // names. Anything else is logged, and the card keeps its previous
                            // background.
                            setCardBackgroundColor(Color.parseColor(data.linkFlairBgColor))
                        } catch (ex: IllegalArgumentException) {
                            logNonFatal(IllegalStateException("Unknown color: ${data.linkFlairBgColor}"))
                            ErrorLogger.log("Unknown color>>>>>>>>>>>>>>>>>>>>>>>>>> ${data.linkFlairBgColor}")
                        }
                    }
                } else {
                    // Without a background color, the card contrasts with the text: white behind
                    // dark text, black behind light text.
                    if ("dark" == data.linkFlairTextColor) {
                        setCardBackgroundColor(Color.WHITE)
                    } else {
                        setCardBackgroundColor(Color.BLACK)
                    }
                }
            }
        }

        /**
         * 48 by 48 in pixels, since LayoutParams take pixels. The emoji loads through Coil with
         * this view as target and a crossfade.
         */
        private fun createFlairImage(url: String): ImageView {
            return ImageView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(48, 48)
                val imageLoader = Coil.imageLoader(context)
                val request = ImageRequest.Builder(context)
                    .data(url)
                    .target(this)
                    .crossfade(true)
                    .build()
                imageLoader.enqueue(request)
            }
        }

        /**
         * textSize is in sp. The view fills the flair layout's height and centers its text.
         */
        private fun createFlairText(text: String): TextView {
            return TextView(requireContext()).apply {
                textSize = 9f
                setText(text.toSpanned())
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }
}
