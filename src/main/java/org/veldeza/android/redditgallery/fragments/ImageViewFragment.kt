package org.veldeza.android.redditgallery.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import app.download.logNonFatal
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
import java.io.File
import org.veldeza.android.redditgallery.R

/**
 * Shows one post of the pager: the image through Glide into the PhotoView, or the video through
 * ExoPlayer, cached in exoCache, into the player view.
 */
class ImageViewFragment : HiltPreferenceBaseFragment() {

    // Written by FragmentFieldInjector.
    lateinit var exoCache: SimpleCache

    private lateinit var subredditData: SubredditData

    private var _binding: FragmentImageViewerBinding? = null

    private val binding get() = _binding!!

    private var player: ExoPlayer? = null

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

    private class VideoLoadListener(private val f: ImageViewFragment) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            logNonFatal(e)

            // A failed video shows a placeholder and still counts as loaded, so no error is shown,
            // unlike a failed image.
            f.binding.image.setImageResource(R.drawable.video_not_found)

            f.onImageLoaded()

            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            f.onImageLoaded()

            return false
        }
    }

    private class FileCacheListener(private val f: ImageViewFragment, private val file: File) :
            RequestListener<Drawable> {

        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            logNonFatal(e)

            // The cached file is deleted when loading from it fails, before the error is shown.
            f.utils.deleteFile(file)

            f.showGenericError()

            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            f.onImageLoaded()

            return false
        }
    }

    private class ShareFileCallback(private val f: ImageViewFragment, private val intent: Intent
                                    , private val text: String, private val subject: String
                                    , private val file: File) : SingleObserverCallback<File>() {

        override fun onSuccess(file: File?) {
            // Returns before hiding the activity circle when the fragment is no longer added.
            if (!f.isAdded) {
                return
            }

            f.hideActivityCircle()

            // A null result hides the circle but shows the try-again toast instead of sharing.
            file ?: return f.showTryAgainLaterToast()

            // The authority is the package name plus ".provider", e.g. "a.b" gives "a.b.provider";
            // it must match this app's FileProvider declaration.
            val uri = FileProvider.getUriForFile(f.requireContext(), f.requireContext().packageName + ".provider", file)

            // Assigning flags replaces any earlier ones, so the read grant is added after this
            // with addFlags.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.type = "image/*"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)

            val shareIntent = Intent.createChooser(intent, null)
            f.startActivity(shareIntent)
        }

        override fun onError(e: Throwable) {
            logNonFatal(e)

            f.showTryAgainLaterToast()

            f.utils.deleteFile(file)
        }
    }

    private class UrlLoadCallback(private val file: File, private val f: ImageViewFragment) :
            SingleObserverCallback<String>() {

        override fun onSuccess(url: String?) {
            // A null url takes the onError path, so the file is deleted and the generic error
            // shown.
            url ?: return onError(IllegalArgumentException("url is null"))

            // Long file names have every "s." in the url shortened to "."
            val fixedUrl = if (f.fileNameOf(url, url.lastIndexOf("/") + 1).length > 11) {
                url.replace("s.", ".")
            } else {
                url
            }

            f.loadVideo(fixedUrl)

            // The button is wired only after a non-null url arrives, and it opens
            // subredditData.url, not the loaded video url.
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

        val url = subredditData.url
        if (isVideoUrl(url)) {
            // The thumbnail stands in until the video plays.
            Glide.with(this).load(subredditData.thumbnail).listener(VideoLoadListener(this)).into(binding.image)
            loadVideo(url)
        } else {
            Glide.with(this).load(url).listener(ImageLoadListener(this)).into(binding.image)
        }
    }

    override fun onPause() {
        player?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        player?.release()
        player = null
        _binding = null
        super.onDestroyView()
    }

    private fun showGenericError() {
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
        val end = url.indexOf('?', startIndex)
        return if (end == -1) url.substring(startIndex) else url.substring(startIndex, end)
    }

    private fun loadVideo(url: String) {
        val context = requireContext()
        val dataSourceFactory = CacheDataSource.Factory()
                .setCache(exoCache)
                .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context))
        player?.release()
        player = ExoPlayer.Builder(context)
                .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
                .build()
                .also { p ->
                    p.addListener(object : Player.Listener {
                        override fun onPlayerError(error: PlaybackException) {
                            logNonFatal(error)
                            showGenericError()
                        }
                    })
                    binding.playerView.player = p
                    binding.playerView.visibility = View.VISIBLE
                    p.setMediaItem(MediaItem.fromUri(url))
                    p.prepare()
                    p.playWhenReady = true
                }
    }

    companion object {
        fun newInstance(subredditData: SubredditData) = ImageViewFragment().apply {
            arguments = bundleOf("subreddit_data" to subredditData)
        }
    }
}
