/*
 * Shows the album of a Reddit post, looked up by the "post_id" extra, as a horizontal pager that
 * snaps to one full-screen image per page. Each page loads its image with Coil. Once an image
 * loads, taps on it either move between pages or show and hide the toolbar and download FAB. The
 * controls hide themselves after three seconds. When the controls are shown, the page's position
 * is stored in the FAB's tag, and the FAB's click handlers read it back to pick which album entry
 * to save. A save goes to DownloadService, either through a system file picker or straight into a
 * public storage folder; the picker's url and title are kept in fields that survive activity
 * recreation.
 */
package org.veldeza.android.redditgallery

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.transition.Explode
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.download.CreateDocumentContract
import app.download.MediaDownloader
import app.download.applySystemBarMargins
import app.download.toSpanned
import app.reddit.model.Album
import app.ui.binding.GalleryBinding
import app.ui.binding.ListItemAlbumBinding
import coil.imageLoader
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.github.chrisbanes.photoview.OnViewTapListener
import java.io.File
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GalleryActivity : BaseActivity() {

    private lateinit var binding: GalleryBinding
    /**
     * Width of the current display in pixels, read once in onCreate. The tap handlers split it
     * into edge zones; it stays 0 if no display is returned.
     */
    private var displayWidth = 0

    /**
     * Url for the pending picker save. pickFileAndSave sets it before launching the picker,
     * because the picker's result callback only receives the chosen uri.
     */
    private var mediaUrl: String? = null

    private var mediaTitle: String? = null

    /**
     * One pager page. Its hide timer is kept per holder, while the toolbar and FAB it shows and
     * hides belong to the activity and are shared by all pages.
     */
    inner class AlbumViewHolder(
        private val holderBinding: ListItemAlbumBinding
    ) : RecyclerView.ViewHolder(holderBinding.root) {
        private var hideTask: HideControlsTask? = null
        private var hideTimer: Timer? = null

        /**
         * Timer tasks run on the Timer's own background thread, so the hide is posted to the main
         * thread through the activity's lifecycleScope before any view is touched.
         */
        inner class HideControlsTask : TimerTask() {
            override fun run() {
                lifecycleScope.launch(Dispatchers.Main) {
                    hideControls()
                }
            }
        }

        private inner class PhotoTapListener : OnViewTapListener {
            override fun onViewTap(view: View?, x: Float, y: Float) {
                handleEdgeTap(x)
            }
        }

        /**
         * Cancelling both the task and the Timer stops a hide that is still pending and ends the
         * Timer's thread.
         */
        private fun hideControls() {
            hideTask?.cancel()
            hideTimer?.cancel()
            binding.fab.hide()
            binding.toolbar.visibility = View.GONE
        }

        /**
         * Each call builds a new task and cancels the previous Timer, so the three-second
         * countdown restarts from the latest show instead of firing early.
         */
        private fun showControls() {
            hideTask = HideControlsTask()
            hideTimer?.cancel()
            hideTimer = Timer().apply { schedule(hideTask, 3_000L) }

            binding.fab.show()
            binding.toolbar.visibility = View.VISIBLE

            // Code smell!
            binding.fab.tag = bindingAdapterPosition
        }

        /**
         * Reads the edge_tap_type preference, falling back to the first entry of edge_tap_values;
         * a value matching no branch does nothing. The width is cut into 6 zones in portrait and
         * 12 otherwise, and only the outermost zone on each side counts as an edge.
         */
        private fun handleEdgeTap(x: Float) {
            val values = resources.getStringArray(R.array.edge_tap_values)
            val value =
                preferences.getString("edge_tap_type", values.first()) ?: values.first()

            val numZones =
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 6 else 12

            // Any exception thrown by a tap action is caught here, so a tap never propagates an
            // error out of the listener.
            try {
                when (value) {
                    "disabled" -> toggleControls()
                    "lnrn" -> tapNextPage(x, numZones)
                    "lnrp" -> tapNextOnLeft(x, numZones)
                    "lprn" -> tapPrevOnLeft(x, numZones)
                }
            } catch (e: Exception) {
                // a failed tap action is ignored
            }
        }

        /**
         * Dividing by 1.0 makes the math Double, so zone widths are not truncated. Example: width
         * 1080 and n 6 give 180.0, so x below 180 or above 900 goes to the next page, and anything
         * in between toggles the controls.
         */
        private fun tapNextPage(x: Float, n: Int) {
            when {
                x < displayWidth / 1.0 / n
                        || x > displayWidth / 1.0 / n * (n - 1) ->
                    binding.recyclerView.smoothScrollToPosition(bindingAdapterPosition + 1)
                else -> toggleControls()
            }
        }

        /**
         * The left edge goes forward and the right edge goes back. With width 1080 and n 12 the
         * edges are x < 90.0 and x > 990.0.
         */
        private fun tapNextOnLeft(x: Float, n: Int) {
            when {
                x < displayWidth / 1.0 / n ->
                    binding.recyclerView.smoothScrollToPosition(bindingAdapterPosition + 1)
                x > displayWidth / 1.0 / n * (n - 1) ->
                    binding.recyclerView.smoothScrollToPosition(bindingAdapterPosition - 1)
                else -> toggleControls()
            }
        }

        /**
         * Mirror of tapNextOnLeft: the left edge goes back and the right edge goes forward.
         */
        private fun tapPrevOnLeft(x: Float, n: Int) {
            when {
                x < displayWidth / 1.0 / n ->
                    binding.recyclerView.smoothScrollToPosition(bindingAdapterPosition - 1)
                x > displayWidth / 1.0 / n * (n - 1) ->
                    binding.recyclerView.smoothScrollToPosition(bindingAdapterPosition + 1)
                else -> toggleControls()
            }
        }

        /**
         * Only the FAB's visibility decides the toggle; the toolbar is shown and hidden alongside
         * it by the same methods.
         */
        private fun toggleControls() {
            if (binding.fab.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls()
            }
        }

        /**
         * executePendingBindings applies the album to the layout right away, before the
         * asynchronous Coil request is queued for the same image view.
         */
        fun bind(metadata: Album, position: Int, count: Int) {
            holderBinding.setAlbum(metadata)
            holderBinding.executePendingBindings()

            holderBinding.imageView.context.imageLoader
                .enqueue(ImageRequest.Builder(holderBinding.imageView.context)
                    .data(metadata.url)
                    .target(holderBinding.imageView)
                    .crossfade(false)
                    .error(R.drawable.ic_baseline_error_outline_24)
                    .listener(object : ImageRequest.Listener {
                        override fun onStart(request: ImageRequest) {}
                        override fun onCancel(request: ImageRequest) {}
                        // CENTER_INSIDE shows the error drawable at no more than its own size
                        // instead of the image's scale type, and the spinner is removed because
                        // nothing more will load.
                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            holderBinding.imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                            holderBinding.progressBar.visibility = View.GONE
                        }

                        // The subtitle comes from the album_page string with a 1-based page
                        // number. For example, position 0 of 5 formats with arguments 1 and 5. The
                        // tap listener is attached only here, so a page whose image failed to load
                        // reacts to no taps.
                        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                            val spannable = SpannableString(
                                holderBinding.root.context.getString(R.string.album_page, position + 1, count))
                            val typedValue = TypedValue()
                            // The dimension is read as a raw float and used as a RelativeSizeSpan
                            // proportion, the same way as the title in onCreate.
                            resources.getValue(R.dimen.abtion_bar_title_text_size, typedValue, true)
                            spannable.setSpan(
                                RelativeSizeSpan(typedValue.float),
                                0,
                                spannable.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            supportActionBar?.subtitle = spannable
                            holderBinding.imageView.setOnViewTapListener(PhotoTapListener())
                            holderBinding.progressBar.visibility = View.GONE
                        }
                    })
                    .build())
        }
    }

    inner class PageAdapter(
        private val items: List<Album>
    ) : RecyclerView.Adapter<AlbumViewHolder>() {

        /**
         * Titles that are null, empty or the literal text "null" are set to "" on the Album
         * objects themselves. albums.toList() copies only the list, not its elements, so
         * onCreate's albums and downloadItem see the cleared titles too.
         */
        init {
            items.filter {
                it.title.isNullOrEmpty() || it.title == "null"
            }.forEach {
                it.title = ""
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
            return AlbumViewHolder(
                ListItemAlbumBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }

        override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
            holder.bind(items[position], position, items.size)
        }

        override fun getItemCount() = items.size
    }

    /**
     * The FAB tag holds the page index, and the 1-based page number becomes the file title prefix.
     * Example: tag 2 and title "Sunset" give "3 Sunset"; an empty title gives "3". Passing
     * useFileManager as true forces the picker whatever the use_file_manager preference says.
     */
    private fun downloadItem(
        album: Album,
        useFileManager: Boolean = false
    ) {
        val index = binding.fab.tag as Int
        val shortTitle = album.title?.let { mediaDownloader.buildFileName(it, 100, true) } ?: ""
        val title =
            if (shortTitle.isNotEmpty()) {
                "${index + 1} $shortTitle"
            } else {
                (index + 1).toString()
            }

        if (useFileManager || preferences.getBoolean("use_file_manager", false)) {
            pickFileAndSave(album.url, title)
        } else {
            saveToDownloadFolder(preferences, mediaDownloader, album.url, title)
        }
    }

    private fun pickFileAndSave(url: String, title: String) {
        // Kept in fields, because pickerLauncher's callback only gets the uri and reads the url
        // and title from here.
        mediaUrl = url
        mediaTitle = title.toSpanned().toString()
        pickerLauncher.launch(documentToCreate(mediaDownloader, url, mediaTitle))
    }

    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, which
     * registerForActivityResult requires. A null uri means the picker was dismissed, and nothing
     * is saved.
     */
    private val pickerLauncher =
        registerForActivityResult(CreateDocumentContract()) { uri ->
            if (uri == null) return@registerForActivityResult

            saveToChosenFile(uri, mediaUrl, mediaTitle)
        }

    /**
     * Activity.display is used from API 30 on; older versions fall back to the deprecated
     * WindowManager.defaultDisplay.
     */
    @Suppress("DEPRECATION")
    private fun getCurrentDisplay() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) display else windowManager.defaultDisplay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A picker left open when the activity was recreated still saves to the url and title.
        mediaUrl = savedInstanceState?.getString("media_url")
        mediaTitle = savedInstanceState?.getString("media_title")

        // getSize fills the Point in place; if no display is returned, the Point stays at 0 and so
        // does displayWidth.
        Point().also { size ->
            getCurrentDisplay()?.getSize(size)
            displayWidth = size.x
        }

        // attach the Explode transition to the window
        window.apply {
            // Window features must be requested before setContentView adds content, so this comes
            // before the binding is inflated.
            requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
            enterTransition = Explode()
        }

        binding = GalleryBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        binding.toolbar.also { toolbar ->
            toolbar.applySystemBarMargins(left = true)
            setSupportActionBar(toolbar)
            // The toolbar title comes from the "title" extra, with "no title" as the fallback, and
            // is scaled by the same dimension as the page subtitles.
            val spannable = SpannableString(intent.getStringExtra("title") ?: "no title")
            val typedValue = TypedValue()
            toolbar.resources.getValue(R.dimen.abtion_bar_title_text_size, typedValue, true)
            spannable.setSpan(
                RelativeSizeSpan(typedValue.float),
                0,
                spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar?.title = spannable
            toolbar.setNavigationOnClickListener {
                finish()
            }
        }

        // The elvis covers the whole let chain: a missing post_id extra, or a lookup that yields
        // null, finishes the activity and returns before any adapter or listener is set up.
        val albums =
            intent.getStringExtra("post_id")?.let {
                repository.getMediaMetadata(it)
            } ?: run {
                finish()
                return
            }

        binding.recyclerView.also { rview ->
            rview.adapter = PageAdapter(albums.toList())

            // Makes each fling settle on exactly one page, which the position-based tap navigation
            // relies on.
            PagerSnapHelper().attachToRecyclerView(rview)

            // Any scroll hides the controls right away; a hide timer that is still pending is not
            // cancelled here.
            rview.setOnScrollChangeListener { _, _, _, _, _ ->
                // "auto hide" FAB and toolbar
                binding.fab.hide()
                binding.toolbar.visibility = View.GONE
            }
        }

        binding.fab.also { fab ->
            fab.setOnClickListener {
                // Saves the album entry whose index showControls last put in the FAB tag.
                downloadItem(albums[binding.fab.tag as Int])
            }
            fab.setOnLongClickListener {
                // A long press always goes through the file picker. Returning true consumes the
                // press, so no click follows it.
                downloadItem(albums[binding.fab.tag as Int], true)
                true
            }
        }
    }

    /**
     * Persists the pending picker target, so a picker result that arrives after recreation still
     * finds the url and title that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("media_url", mediaUrl)
        outState.putString("media_title", mediaTitle)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // FLAG_FULLSCREEN is set again on every focus gain while immersive_mode is on. Nothing
        // here clears it when the preference is off.
        if (hasFocus && preferences.getBoolean("immersive_mode", false)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}

/**
 * The name and mime type that the file picker offers for the url (use_file_manager), for
 * GalleryActivity's and ImageViewFragment's saves.
 */
internal fun documentToCreate(mediaDownloader: MediaDownloader, url: String, mediaTitle: String?): Pair<String, String> {
    val fileExtension = mediaDownloader.guessExtension(url, ".jpg")
    val mimeType = if (".mp4" == fileExtension) "video/mp4" else "image/*"
    val name = "$mediaTitle-${mediaDownloader.timestamp()}$fileExtension"
    return name to mimeType
}

/** Starts DownloadService on the file that the picker returned. */
internal fun Context.saveToChosenFile(uri: Uri, mediaUrl: String?, mediaTitle: String?) {
    // The service writes into the chosen uri. The intent grants write access to it, and the url
    // and title travel as extras.
    val service = Intent(this, DownloadService::class.java)
    service.action = Intent.ACTION_OPEN_DOCUMENT
    service.setDataAndType(uri, contentResolver.getType(uri))
    service.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
    service.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    service.putExtra("url", mediaUrl)
    service.putExtra("title", mediaTitle)
    startService(service)
}

/**
 * Starts DownloadService on a new file in the download_folder preference's folder. GalleryActivity's
 * FAB and ImageViewFragment's download button save through this.
 */
internal fun Context.saveToDownloadFolder(preferences: SharedPreferences, mediaDownloader: MediaDownloader,
                                          url: String, title: String) {
    // A download_folder value starting with ":Pictures" or ":DCIM" picks that public directory;
    // any other value picks Downloads. Text after the first "/" becomes a subfolder. Example:
    // ":DCIM/Reddit" gives DIRECTORY_DCIM and the file name "Reddit/<name>-<timestamp>.jpg".
    val title = title.toSpanned().toString()
    val downloadFolder = preferences.getString("download_folder", ":Pictures")!!
    val dir = when {
        downloadFolder.startsWith(":Pictures") -> Environment.DIRECTORY_PICTURES
        downloadFolder.startsWith(":DCIM") -> Environment.DIRECTORY_DCIM
        else -> Environment.DIRECTORY_DOWNLOADS
    }
    val index = downloadFolder.indexOf("/")
    val fileExtension = mediaDownloader.guessExtension(url, ".jpg")
    var fileName = if (index != -1) {
        downloadFolder.substring(index + 1) + "/" +
                "${mediaDownloader.buildFileName(title)}-${mediaDownloader.timestamp()}$fileExtension"
    } else {
        "${mediaDownloader.buildFileName(title)}-${mediaDownloader.timestamp()}$fileExtension"
    }
    // Creates the parent directory, including any subfolder from the preference, so the service
    // has somewhere to write the file.
    val file = File(Environment.getExternalStoragePublicDirectory(dir), fileName).also {
        val parent = it.parentFile
        if (parent != null && !parent.exists()) {
            parent.mkdirs()
        }
    }
    val service = Intent(this, DownloadService::class.java)
    // FileProvider.getUriForFile throws if the file lies outside the paths its provider
    // configuration exposes, so the folder choice above must stay within them.
    val uri = fileProviderUri(file)
    service.setDataAndType(uri, contentResolver.getType(uri))
    service.action = Intent.ACTION_OPEN_DOCUMENT
    // EXTRA_TITLE carries the relative name, including any subfolder, not just the bare file name.
    service.putExtra(Intent.EXTRA_TITLE, fileName)
    service.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
    service.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    service.putExtra("url", url)
    service.putExtra("title", title)
    startService(service)
}

/**
 * The authority is the package name plus ".provider", which must match the provider declared for
 * the app.
 */
private fun Context.fileProviderUri(file: File) =
    FileProvider.getUriForFile(applicationContext, "$packageName.provider", file)
