/*
 * Shows one post full-screen and lets the user act on it. load chooses how to show the post: an
 * album shows its first picture, a video url starts an ExoPlayer that reads through exoCache (a
 * clip page is fetched first to find the video url), a picture that share wrote earlier is read
 * from the cache, and anything else goes to Glide. The Glide listeners and Rx callbacks report
 * back through showGenericError and onImageLoaded, both of which check for a destroyed view. Vote
 * and save call the API and broadcast the change, and onDestroyView clears pending Rx work and
 * releases the player.
 */
package org.veldeza.android.redditgallery.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import app.download.CreateDocumentContract
import app.download.ProgressResponseBody
import app.download.gfycatCacheDir
import app.download.logNonFatal
import app.download.sendFragmentLocalBroadcast
import app.download.toSpanned
import app.reddit.model.SubredditData
import app.rx.SingleObserverCallback
import app.ui.binding.FragmentImageViewerBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.math.abs
import org.veldeza.android.redditgallery.GalleryActivity
import org.veldeza.android.redditgallery.R
import org.veldeza.android.redditgallery.documentToCreate
import org.veldeza.android.redditgallery.saveToChosenFile
import org.veldeza.android.redditgallery.saveToDownloadFolder

/**
 * Shows one post of the pager: the image through Glide into the PhotoView, or the video through
 * ExoPlayer, cached in exoCache, into the player view.
 */
class ImageViewFragment : HiltPreferenceBaseFragment() {

    // Written by FragmentFieldInjector.
    lateinit var exoCache: SimpleCache

    /**
     * Read from the arguments in onCreate. onViewCreated, load and every action read it, and save
     * flips its isSaved flag in place.
     */
    private lateinit var subredditData: SubredditData

    /**
     * Non-null only between onCreateView and onDestroyView. Async callbacks go through this
     * nullable field so they can do nothing once the view is gone.
     */
    private var _binding: FragmentImageViewerBinding? = null

    /**
     * Throws when the view is destroyed, so only code that runs while the view exists should use
     * it.
     */
    private val binding get() = _binding!!

    /**
     * At most one player at a time: loadVideo releases the previous one, and onDestroyView
     * releases it and sets this to null.
     */
    private var player: ExoPlayer? = null

    /**
     * Holds the clip-page and share subscriptions, so onDestroyView can cancel them together.
     */
    private val disposables = CompositeDisposable()

    /** The post's file in the cache, written when it is shared and then shown from there. */
    private val cacheFile get() =
        File(requireContext().cacheDir, "${subredditData.url.hashCode()}${utils.guessExtension(subredditData.url, ".jpg")}")

    /**
     * Reports the share download's progress in percentText. It may be called off the main thread,
     * so the text is posted to the view.
     */
    private val progressListener = object : ProgressResponseBody.ProgressListener {
        override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
            // Integer percent: 512 of 2048 bytes gives "25%". The text is cleared when the
            // download is done or the length is unknown (zero or less), which also avoids dividing
            // by zero.
            val text = if (done || contentLength <= 0) "" else "${100 * bytesRead / contentLength}%"
            // The binding is checked both when posting and when the post runs, because the view
            // can be destroyed in between.
            _binding?.percentText?.post { _binding?.percentText?.text = text }
        }
    }

    /**
     * Both methods return false, so Glide still puts the result or the error drawable into the
     * image view itself.
     */
    private class ImageLoadListener(private val f: ImageViewFragment) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            logNonFatal(e)

            f.showGenericError()

            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            f.onImageLoaded()

            return false
        }
    }

    /**
     * Listens to the thumbnail load for a video. A failed thumbnail shows the video_not_found
     * drawable and only hides the spinner, so the failure does not open the reload layout while
     * the video may still play.
     */
    private class VideoLoadListener(private val f: ImageViewFragment) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            logNonFatal(e)

            f.binding.image.setImageResource(R.drawable.video_not_found)

            f.onImageLoaded()

            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            f.onImageLoaded()

            return false
        }
    }

    /**
     * Listens to a load from the cache file written by share. On failure it deletes that file, so
     * the next load goes to the network instead.
     */
    private class FileCacheListener(private val f: ImageViewFragment, private val file: File) :
            RequestListener<Drawable> {

        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            logNonFatal(e)

            f.utils.deleteFile(file)

            f.showGenericError()

            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            f.onImageLoaded()

            return false
        }
    }

    /**
     * Finishes a share once the file exists. The url is sent as the text and the plain title as
     * the subject.
     */
    private class ShareFileCallback(private val f: ImageViewFragment, private val intent: Intent
                                    , private val text: String, private val subject: String
                                    , private val file: File) : SingleObserverCallback<File>() {

        override fun onSuccess(file: File?) {
            // Returns before hiding the activity circle when the fragment is no longer added.
            if (!f.isAdded) {
                return
            }

            f.hideActivityCircle()

            // A null file is treated as a failed download and ends with the try-again toast.
            file ?: return f.showTryAgainLaterToast()

            // The authority has to match the app's FileProvider declaration, or getUriForFile
            // throws.
            val uri = FileProvider.getUriForFile(f.requireContext(), f.requireContext().packageName + ".provider", file)

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.type = "image/*"
            // Lets the receiving app read the content uri without holding storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)

            val shareIntent = Intent.createChooser(intent, null)
            f.startActivity(shareIntent)
        }

        /**
         * Deletes the file so a partial download is not later shown or shared as if it were
         * cached.
         */
        override fun onError(e: Throwable) {
            logNonFatal(e)

            f.showTryAgainLaterToast()

            f.utils.deleteFile(file)
        }
    }

    /**
     * Receives the video url found in a clip page and starts playback. Every failure path deletes
     * the cached page, so the next load fetches it again.
     */
    private class UrlLoadCallback(private val file: File, private val f: ImageViewFragment) :
            SingleObserverCallback<String>() {

        override fun onSuccess(url: String?) {
            // A null url takes the same path as an error: the page is deleted and the reload
            // layout is shown.
            url ?: return onError(IllegalArgumentException("url is null"))

            // Long file names have every "s." in the file name shortened to "."
            val fixedUrl = if (f.fileNameOf(url, url.lastIndexOf("/") + 1).length > 11) {
                // Only the last path segment changes. For example, "LongClipNames.mp4" (17
                // characters, more than 11) becomes "LongClipName.mp4". The query is ignored for
                // the length check but kept in the url.
                url.substringBeforeLast("/") + "/" + url.substringAfterLast("/").replace("s.", ".")
            } else {
                url
            }

            f.loadVideo(fixedUrl)

            // For clip pages the browser button is wired only here, after the video url is found,
            // because load skips it for them.
            f.binding.openBrowserButton.setOnClickListener {
                f.binding.openBrowserButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                f.openInBrowser(f.subredditData.url)
            }

            f.updateFab()
        }

        override fun onError(e: Throwable) {
            file.delete()

            logNonFatal(e)

            f.showGenericError()
        }
    }

    /**
     * newInstance is the way to create this fragment: the "subreddit_data" argument must be
     * present, or the non-null assertion throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subredditData = BundleCompat.getParcelable(requireArguments(), "subreddit_data",
                SubredditData::class.java)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentImageViewerBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.descText.text = subredditData.title.toSpanned()
        // The flair shows where the grid shows it: in subreddits with flairs switched on.
        val flair = subredditData.linkFlairText
        // The card stays hidden when there is no flair or when flairs are off for this subreddit.
        binding.flairCard.visibility = if (flair != null && db.getShowFlairs(subredditData.subreddit)) View.VISIBLE else View.GONE
        flair?.let { binding.flairLayout.addView(TextView(requireContext()).apply { text = it.toSpanned() }) }

        // A tap on the arrow you already voted with takes the vote back. With an upvote (1)
        // stored, the upvote button sends 2; otherwise it sends 0.
        binding.upvoteButton.setOnClickListener { vote(if (api.getVote(subredditData.name) == 1) 2 else 0) }
        binding.downvoteButton.setOnClickListener { vote(if (api.getVote(subredditData.name) == -1) 2 else 1) }
        binding.saveButton.setOnClickListener { save() }
        binding.shareButton.setOnClickListener { share() }
        binding.downloadButton.setOnClickListener { download() }
        binding.deepZoomButton.setOnClickListener { load(true) }
        binding.reloadView.setOnClickListener { load() }
        // The listener returns swipe's result, so a fling only counts as consumed when an action
        // actually ran.
        binding.image.setOnSingleFlingListener { _, _, velocityX, velocityY -> swipe(velocityX, velocityY) }
        load()
    }

    /**
     * A vertical fling does the action stored for it in the swipe settings, the _album keys for a
     * post with album pictures; the defaults are SettingsSwipeActionFragment's.
     */
    private fun swipe(velocityX: Float, velocityY: Float): Boolean {
        // Only flings that are more vertical than horizontal count. A negative velocityY is an
        // upward fling in screen coordinates.
        if (abs(velocityY) <= abs(velocityX)) return false
        val key = (if (velocityY < 0) "swipe_up" else "swipe_down") +
                if (db.getMediaMetadata(subredditData.id).isNotEmpty()) "_album" else ""
        // Only the non-album keys have defaults, so "swipe_up_album" and "swipe_down_album" do
        // nothing until they are set.
        val default = when (key) {
            "swipe_up" -> R.string.swipe_action_upvote
            "swipe_down" -> R.string.swipe_action_open_in_browser
            else -> R.string.swipe_action_none
        }
        return when (prefs.getString(key, getString(default))) {
            getString(R.string.swipe_action_upvote) -> binding.upvoteButton.performClick()
            // performClick returns false when the button has no listener yet, which is the case
            // for a clip page whose video url is not known yet.
            getString(R.string.swipe_action_open_in_browser) -> binding.openBrowserButton.performClick()
            else -> false
        }
    }

    /** Deep zoom (the subreddit in DatabaseStore's deep-zoom set, or the button) loads pictures at full size. */
    private fun load(deepZoom: Boolean = subredditData.subredditId.lowercase() in db.deepZoomSubreddits) {
        // Resets the screen so that a reload after a failure starts with a spinner and no error
        // layout.
        binding.loadingFailedLayout.visibility = View.GONE
        binding.activityCircle.visibility = View.VISIBLE
        val url = subredditData.url
        val albums = db.getMediaMetadata(subredditData.id)
        // Clip pages name their video; gfycat names keep their case only in the page.
        val page = url.contains("streamable.com") || url.contains("redgifs.com/watch/") ||
                (url.contains("gfycat.com") && url == url.lowercase())
        if (!page) {
            binding.openBrowserButton.setOnClickListener { openInBrowser(subredditData.url) }
        }
        // The order matters. Album metadata comes first, then video urls, then the shared cache
        // file, and only then the network picture.
        if (albums.isNotEmpty()) {
            // An album shows its first picture, and a tap opens the whole album.
            Glide.with(this).load(albums.first().url).listener(ImageLoadListener(this)).into(binding.image)
            binding.image.setOnViewTapListener { _, _, _ ->
                startActivity(Intent(requireContext(), GalleryActivity::class.java)
                        .putExtra("post_id", subredditData.id).putExtra("title", subredditData.title))
            }
        } else if (isVideoUrl(url) && !subredditData.isGif) {
            // The thumbnail stands in until the video plays.
            Glide.with(this).load(subredditData.thumbnail).listener(VideoLoadListener(this)).into(binding.image)
            when {
                page -> loadPageVideo(url)
                url.contains("gfycat.com") -> loadVideo(toMobileMp4Url(url))
                // Adds the DASH playlist path to the video host's url. Other video urls are used
                // as they are, with ".gifv" changed to ".mp4".
                url.contains("v.redd.it") -> loadVideo("$url/DASHPlaylist.mpd")
                else -> loadVideo(url.replace(".gifv", ".mp4"))
            }
        } else if (cacheFile.exists()) {
            // This file exists only after an earlier share, so the picture is then read from disk
            // rather than downloaded again.
            Glide.with(this).load(cacheFile).listener(FileCacheListener(this, cacheFile)).into(binding.image)
        } else {
            Glide.with(this).load(url).listener(ImageLoadListener(this))
                    .let { if (deepZoom) it.override(Target.SIZE_ORIGINAL) else it }.into(binding.image)
        }
    }

    /** The page's og:video is the clip; the page is kept in the cache for the next visit. */
    private fun loadPageVideo(url: String) {
        // The cached page is named by the url's hashCode, so a second visit reads it from disk
        // instead of fetching it again.
        val file = File(gfycatCacheDir, url.hashCode().toString())
        val page = if (file.exists()) Single.fromCallable { file.readText() }
                else utils.fetchText(url).doOnSuccess { utils.writeStringToFile(it, file) }
        // A page without the og:video tag makes find return null, so the assertion throws inside
        // map and the error reaches UrlLoadCallback.onError.
        disposables.add(page.map { Regex("og:video\" content=\"([^\"]+)").find(it)!!.groupValues[1] }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(UrlLoadCallback(file, this)))
    }

    /** vote_type 0 is an upvote, 1 a downvote and 2 takes the vote back, as the grid reads it. */
    private fun vote(voteType: Int) {
        val name = subredditData.name
        when (voteType) {
            0 -> api.upvote(name).also { showUpvotedToast() }
            1 -> api.downvote(name).also { showDownvotedToast() }
            else -> api.unvote(name).also { showUnvotedToast() }
        }
        // Broadcasts the post name and vote type so other screens can update their own state for
        // this post.
        sendFragmentLocalBroadcast(Intent("voted").putExtra("name", name).putExtra("vote_type", voteType))
    }

    private fun save() {
        // Toggles the saved state. The new value is stored in subredditData so the next tap
        // reverses it.
        val saved = !subredditData.isSaved
        if (saved) {
            api.save(subredditData.name)
            showPostSavedToast()
        } else {
            api.unsave(subredditData.name)
            showPostUnsavedToast()
        }
        subredditData.isSaved = saved
        // save_type is 1 for saved and 0 for unsaved.
        sendFragmentLocalBroadcast(Intent("saved").putExtra("name", subredditData.name).putExtra("save_type", if (saved) 1 else 0))
    }

    private fun share() {
        binding.activityCircle.visibility = View.VISIBLE
        val file = cacheFile
        // A file already in the cache is shared as it is. Otherwise it is downloaded into the same
        // cacheFile, which load will later prefer.
        val download = if (file.exists()) Single.just(file) else utils.downloadToFile(subredditData.url, file, progressListener)
        // Results are delivered on the main thread because the callback touches views and starts
        // an activity.
        disposables.add(download.observeOn(AndroidSchedulers.mainThread()).subscribeWith(ShareFileCallback(this,
                Intent(Intent.ACTION_SEND), subredditData.url, subredditData.title.toSpanned().toString(), file)))
    }

    /** The file chosen for a download; a null uri means the picker was cancelled. */
    private val pickerLauncher = registerForActivityResult(CreateDocumentContract()) { uri ->
        uri?.let { requireContext().saveToChosenFile(it, subredditData.url, subredditData.title.toSpanned().toString()) }
    }

    /**
     * Saves the post, as GalleryActivity's FAB does: into the file the picker returns with
     * use_file_manager on, else into the download_folder preference's folder.
     */
    private fun download() {
        // Stops here when requestStoragePermission returns false.
        if (!requestStoragePermission()) return
        if (prefs.getBoolean("use_file_manager", false)) {
            val title = utils.buildFileName(subredditData.title.toSpanned().toString())
            pickerLauncher.launch(documentToCreate(utils, subredditData.url, title))
        } else {
            requireContext().saveToDownloadFolder(prefs, utils, subredditData.url, subredditData.title)
        }
    }

    override fun onPause() {
        // Stops playback when the fragment leaves the screen.
        player?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        // clear rather than dispose keeps the composite usable if the fragment creates a new view
        // later.
        disposables.clear()
        player?.release()
        player = null
        // After this, binding throws, which is why callbacks that may arrive late use _binding.
        _binding = null
        super.onDestroyView()
    }

    private fun showGenericError() {
        // Player and Glide failures can arrive after onDestroyView, so a missing view ends the
        // call here.
        _binding ?: return
        hideActivityCircle()
        binding.loadingFailedLayout.visibility = View.VISIBLE
    }

    private fun onImageLoaded() {
        hideActivityCircle()
    }

    private fun hideActivityCircle() {
        _binding?.activityCircle?.visibility = View.GONE
    }

    private fun updateFab() {
        _binding?.fab?.show()
    }

    /**
     * The file name of the url from startIndex on, without its query: ".../abc.mp4?x=1" gives
     * "abc.mp4".
     */
    private fun fileNameOf(url: String, startIndex: Int): String {
        // Without a '?' after startIndex, the whole rest of the url is the name.
        val end = url.indexOf('?', startIndex)
        return if (end == -1) url.substring(startIndex) else url.substring(startIndex, end)
    }

    private fun loadVideo(url: String) {
        val context = requireContext()
        // Reads from exoCache first and falls back to the network on a cache miss, so a replayed
        // video is not downloaded again.
        val dataSourceFactory = CacheDataSource.Factory()
                .setCache(exoCache)
                .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context))
        // A reload calls loadVideo again, so the previous player is released before a new one is
        // built.
        player?.release()
        player = ExoPlayer.Builder(context)
                .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
                .build()
                .also { p ->
                    p.addListener(object : Player.Listener {
                        // A playback error shows the reload layout, whose button runs load again.
                        override fun onPlayerError(error: PlaybackException) {
                            logNonFatal(error)
                            showGenericError()
                        }
                    })
                    binding.playerView.player = p
                    binding.playerView.visibility = View.VISIBLE
                    p.setMediaItem(MediaItem.fromUri(url))
                    p.prepare()
                    // The video starts by itself as soon as it is prepared.
                    p.playWhenReady = true
                }
    }

    companion object {
        fun newInstance(subredditData: SubredditData) = ImageViewFragment().apply {
            arguments = bundleOf("subreddit_data" to subredditData)
        }
    }
}
