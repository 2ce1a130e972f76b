/*
 * Downloads a linked media file into a caller-chosen content Uri, choosing the strategy from the
 * link: v.redd.it posts go through their DASH manifest, gfycat pages are scraped or rewritten to a
 * direct mp4 address, redgifs and .gifv links are rewritten, and everything else is fetched as is.
 * Each job is an Rx Single added to one CompositeDisposable, so destroying the service cancels all
 * work still running. DASH posts with separate audio are joined into one MPEG-4 file with
 * MediaExtractor and MediaMuxer on the io scheduler. Progress, completion and failure
 * notifications share the id url.hashCode(), so each replaces the one before for the same link,
 * and a failure also deletes the partly written Uri.
 */
package org.veldeza.android.redditgallery

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMuxer
import android.net.Uri
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.download.MediaDownloader
import app.download.logNonFatal
import app.download.toSpanned
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.Locale
import javax.inject.Inject
import javax.xml.parsers.DocumentBuilderFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import org.veldeza.android.redditgallery.util.ErrorLogger
import org.veldeza.android.redditgallery.util.NotificationActionBroadcastReceiver
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * A started-only service: each start intent must carry the target Uri as its data plus the KEY_URL
 * and KEY_TITLE extras, or the !! reads in onStartCommand throw.
 */
@AndroidEntryPoint
class DownloadService : HiltInjectedService() {

    /**
     * Holds every job's subscription; once disposed in onDestroy, any later add() disposes the new
     * subscription at once instead of running it.
     */
    private val disposable = CompositeDisposable()
    /**
     * lateinit, so reading it before Hilt has injected it throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mediaDownloader: MediaDownloader

    /**
     * Returning null means the service cannot be bound and is driven only through start intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }

        super.onDestroy()
    }

    /**
     * The branches are tested in order, so a link matching several patterns takes the first one;
     * v.redd.it wins over all others.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val uri = intent.data!!
        var url = intent.getStringExtra(KEY_URL)!!
        val title = intent.getStringExtra(KEY_TITLE)!!

        if (url.contains("v.redd.it")) {
            downloadDash(url, "$url/DASHPlaylist.mpd", title, uri)

        } else if (url.contains("gfycat")) {
            downloadGfycat(url, title, uri)

        } else if (url.contains("redgifs")) {
            downloadRedgifs(url, title, uri)

        } else if (url.contains("streamable.com")) {
            downloadUrl(url, title, uri)

        } else if (url.contains("bdata-producedclips.mlb.com")) {
            downloadUrl(url, title, uri)

        } else if (url.endsWith(".gifv")) {
            downloadUrl(url.replace(".gifv", ".mp4"), title, uri)

        } else {
            downloadUrl(url, title, uri)
        }

        // If the process is killed, the system does not restart the service to redeliver this
        // intent.
        return START_NOT_STICKY
    }

    private fun downloadUrl(url: String, title: String, uri: Uri) {
        showProgressNotification(url)

        disposable.add(mediaDownloader.downloadToUri(url, uri).subscribeWith(object : DisposableSingleObserver<Uri?>() {
            override fun onSuccess(uri: Uri?) {
                // A null result is sent down the same path as a thrown error, so the target Uri is
                // deleted and a failure notification replaces the progress one.
                if (uri == null) {
                    onError(RuntimeException("invalid file"))
                } else {
                    notifyComplete(url, title, uri)
                }
            }

            override fun onError(e: Throwable) {
                logNonFatal(e)

                // notifyFailed also calls deleteUri on the same Uri after posting its
                // notification.
                mediaDownloader.deleteUri(uri)     // cleanup

                notifyFailed(url, uri, e)
            }
        }))
    }

    private fun downloadGfycat(url: String, title: String, uri: Uri) {
        // A link with any uppercase letter is rewritten straight to a direct mp4 address without
        // fetching the page; only all-lowercase links are scraped.
        if (url != url.lowercase(Locale.ROOT)) {
            downloadUrl(url.toMobileMp4Url(), title, uri)

            return
        }

        disposable.add(mediaDownloader.fetchText(url).subscribeWith(object : DisposableSingleObserver<String?>() {
            override fun onSuccess(body: String?) {
                // A null body ends the job silently: no failure notification is posted and the Uri
                // is not deleted.
                if (body == null) {
                    return
                }
                try {
                    // If the page lacks the prefix, begin is -1 and substring throws; the catch
                    // below turns that into a failure notification.
                    val begin = body.indexOf("https://gfycat.com")
                    val end = body.indexOf("\"", begin)
                    val mp4Url = body.substring(begin, end)

                    downloadUrl(mp4Url.toMobileMp4Url(), title, uri)
                } catch (e: Exception) {
                    onError(e)
                }
            }

            override fun onError(e: Throwable) {
                logNonFatal(e)

                notifyFailed(url, uri, e)
            }
        }))
    }

    private fun downloadRedgifs(url: String, title: String, uri: Uri) {
        downloadUrl(url.stripThumbsPrefix(), title, uri)
    }

    private fun String.toMobileMp4Url(): String {
        var url = this
        // supports only mp4
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"))
        }
        url = url.replace("https://", "https://thumbs.")
                .replace("http://", "https://thumbs.")
                .replace("thumbs.thumbs", "thumbs")
                .replace("thumbs.www", "thumbs")
                .replace("/gifs/detail", "")
                .replace("-size_restricted.gif", "")
                .replace(".gif", "")
                .replace("/ifr", "")
        // sometimes -mobile suffix is already added
        if (!url.endsWith("-mobile.mp4")) {
            url += "-mobile.mp4"
        }

        return url
    }

    /**
     * Removes every "thumbs." occurrence, not only the one in the host.
     */
    private fun String.stripThumbsPrefix(): String = replace("thumbs.", "")

    private fun createNotificationManager(): NotificationManager {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Registering a channel whose id already exists does not fail, so each notification path
        // calls this before posting.
        nm.createNotificationChannel(NotificationChannel(NOTIFICATION_CHANNEL_ID,
                getString(R.string.notif_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT))

        return nm
    }

    @SuppressLint("UseSparseArrays, WrongConstant")
    private fun muxAndSave(url: String, videoUrl: String, audioBaseUrl: String, title: String, uri: Uri) {
        showProgressNotification(url)

        // No observeOn is applied, so both callbacks, and the notifications they post, run on the
        // io thread that did the muxing.
        disposable.add(Single.fromCallable { muxStreams(uri, url, audioBaseUrl, videoUrl) }
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<Uri>() {
                    override fun onSuccess(uri: Uri) {
                        notifyComplete(url, title, uri)
                    }

                    override fun onError(e: Throwable) {
                        logNonFatal(e)

                        notifyFailed(url, uri, e)
                    }
                }))
    }

    // muxes the audio and video streams into uri and returns it
    private fun muxStreams(uri: Uri, url: String, audioBaseUrl: String, videoUrl: String): Uri {
        (contentResolver.openOutputStream(uri) as FileOutputStream).use { fos ->
            // setup muxer
            val muxer = MediaMuxer(fos.fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            // setup audio extractor
            val audioExtractor = MediaExtractor()
            audioExtractor.setDataSource("$url/$audioBaseUrl")

            // Maps extractor track index to muxer track index; every track must be added before
            // muxer.start(), which is why both loops finish before the copy begins.
            val audioIndexMap = hashMapOf<Int, Int>()
            var trackCount = audioExtractor.trackCount

            for (i in 0 until trackCount) {
                audioExtractor.selectTrack(i)

                val format = audioExtractor.getTrackFormat(i)
                audioIndexMap[i] = muxer.addTrack(format)
            }

            // set up video extractor
            val videoExtractor = MediaExtractor()
            videoExtractor.setDataSource("$url/$videoUrl")

            val videoIndexMap = hashMapOf<Int, Int>()
            trackCount = videoExtractor.trackCount

            for (i in 0 until trackCount) {
                videoExtractor.selectTrack(i)

                val format = videoExtractor.getTrackFormat(i)
                videoIndexMap[i] = muxer.addTrack(format)
            }

            // 2048 * 1024 is 2,097,152 bytes; each buffer is reused for one sample per pass of the
            // loop.
            val audioBuffer = ByteBuffer.allocate(2048 * 1024) // this doesn't have to cover the entire stream
            val videoBuffer = ByteBuffer.allocate(2048 * 1024)
            val audioBufInfo = MediaCodec.BufferInfo()
            val videoBufInfo = MediaCodec.BufferInfo()
            var eof = false

            muxer.start()

            // Each pass copies one audio sample then one video sample, so samples are interleaved
            // by alternation rather than by timestamp.
            while (!eof) {
                audioBufInfo.offset = 0
                audioBufInfo.size = audioExtractor.readSampleData(audioBuffer, audioBufInfo.offset)
                audioBufInfo.flags = audioExtractor.sampleFlags
                audioBufInfo.presentationTimeUs = audioExtractor.sampleTime

                videoBufInfo.offset = 0
                videoBufInfo.size = videoExtractor.readSampleData(videoBuffer, videoBufInfo.offset)
                videoBufInfo.flags = videoExtractor.sampleFlags
                videoBufInfo.presentationTimeUs = videoExtractor.sampleTime

                // readSampleData returns -1 once an extractor is exhausted; the loop ends only
                // when both are, so the longer stream is still copied to its end.
                if (audioBufInfo.size < 0 && videoBufInfo.size < 0) {
                    eof = true
                    audioBufInfo.size = 0
                    videoBufInfo.size = 0

                    break
                }

                // After an extractor is exhausted its sampleTrackIndex is -1, the map lookup
                // yields null and nothing is written, so the shorter stream simply stops
                // contributing.
                audioIndexMap[audioExtractor.sampleTrackIndex]?.let {
                    muxer.writeSampleData(it, audioBuffer, audioBufInfo)
                }
                audioExtractor.advance()

                videoIndexMap[videoExtractor.sampleTrackIndex]?.let {
                    muxer.writeSampleData(it, videoBuffer, videoBufInfo)
                }
                videoExtractor.advance()
            }

            // The muxer is stopped before it is released, and both happen before the stream is
            // closed by use. The extractors are released with it.
            muxer.stop()
            muxer.release()
            audioExtractor.release()
            videoExtractor.release()
        }

        return uri
    }

    private fun downloadDash(url: String, mpdUrl: String, title: String, uri: Uri) {
        // The manifest is fetched and parsed on the io scheduler, and the result is handled on the
        // main thread.
        disposable.add(Single.fromCallable { fetchManifest(mpdUrl, url, title, uri) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Document?>() {
                    // preferred qualities, in order
                    private fun pickDashUrl(manifest: List<String>): String? {
                        // The outer loop walks this preference list, so list order beats manifest
                        // order: for a manifest holding DASH_720.mp4 and DASH_480.mp4 the 480
                        // entry is returned. Matching is by substring.
                        val list = arrayOf("DASH_480", "DASH_360", "DASH_240", "DASH_720",
                                "DASH_1080", "DASH_600_K", "DASH_4_8_M", "DASH_1_2_M", "DASH_2_4_M", "DASH_96")

                        for (qualityLabel in list) {
                            for (m in manifest) {
                                if (m.contains(qualityLabel)) {
                                    return m
                                }
                            }
                        }

                        return null
                    }

                    override fun onSuccess(dom: Document?) {
                        // A null document means fetchManifest got an unsuccessful response and has
                        // already started a plain download of the post link, so nothing is left to
                        // do here.
                        if(dom == null) {
                            return
                        }
                        val manifest = ArrayList<String>()
                        val adaptationNodeList = dom.getElementsByTagName("AdaptationSet")

                        var audioBaseUrl: String? = null

                        // With a single AdaptationSet every Representation is taken as video and
                        // audioBaseUrl stays null, so the chosen stream is downloaded directly
                        // without muxing.
                        if (adaptationNodeList.length == 1) {
                            // video only
                            val adaptationSet = adaptationNodeList.item(0) as Element
                            val representationList = adaptationSet.getElementsByTagName("Representation")

                            for (k in 0 until representationList.length) {
                                val representation = representationList.item(k) as Element
                                val baseUrl = representation.getElementsByTagName("BaseURL").item(0).textContent

                                manifest.add(baseUrl)
                            }
                        } else {
                            // video and audio
                            for (i in 0 until adaptationNodeList.length) {
                                val adaptationSet = adaptationNodeList.item(i) as Element
                                // getAttribute returns an empty string when the attribute is
                                // absent; the first Representation's mimeType then stands in for
                                // the whole set, since mimeType is no longer empty after that.
                                var mimeType = adaptationSet.getAttribute("mimeType")
                                val representationList = adaptationSet.getElementsByTagName("Representation")

                                for (k in 0 until representationList.length) {
                                    val representation = representationList.item(k) as Element
                                    if (mimeType.isNullOrEmpty()) {
                                        mimeType = representation.getAttribute("mimeType")
                                    }

                                    if (mimeType!!.contains("video")) {
                                        val baseUrl = representation.getElementsByTagName("BaseURL").item(0).textContent

                                        manifest.add(baseUrl)
                                    } else {
                                        // Every non-video Representation overwrites this, so the
                                        // last one in document order is the audio stream used.
                                        audioBaseUrl = representation.getElementsByTagName("BaseURL").item(0).textContent
                                    }
                                }
                            }
                        }

                        // No AdaptationSets, or none with a listed quality label, leaves this null
                        // and ends in the "unsupported" failure below.
                        val videoUrl = pickDashUrl(manifest)

                        if (videoUrl != null) {
                            if (audioBaseUrl != null) {
                                muxAndSave(url, videoUrl, audioBaseUrl, title, uri)
                            } else {
                                downloadUrl("$url/$videoUrl", title, uri)
                            }
                        } else {
                            onError(RuntimeException("unsupported"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        logNonFatal(e)

                        notifyFailed(url, uri, e)
                    }
                }))
    }

    // XML
    private fun fetchManifest(mpdUrl: String, url: String, title: String, uri: Uri): Document? {
        // Runs the request synchronously on the calling io thread through the Firebase Performance
        // wrapper; network and XML parse errors are thrown out of the callable and reach onError.
        val response = FirebasePerfOkHttpClient.execute(OkHttpClient().newCall(Request.Builder()
                .url(mpdUrl)
                .build()))

        if (response.isSuccessful) {
            response.body!!.use {
                return DocumentBuilderFactory.newInstance()
                        .apply { isExpandEntityReferences = false }
                        .newDocumentBuilder()
                        .parse(it.byteStream())
            }
        } else {
            // The unsuccessful response is closed before the post link itself is handed to
            // downloadUrl.
            response.close()
            downloadUrl(url, title, uri)
        }

        return null
    }

    @SuppressLint("LaunchActivityFromNotification")
    private fun notifyComplete(url: String, title: String, uri: Uri) {
        val nm = createNotificationManager()

        // Tapping the notification broadcasts to NotificationActionBroadcastReceiver with the
        // saved file's Uri and its content type.
        val intent = Intent(this, NotificationActionBroadcastReceiver::class.java).apply {
            action = Intent.ACTION_OPEN_DOCUMENT
            setDataAndType(uri, contentResolver.getType(uri))
        }

        // The request code matches the notification id; FLAG_IMMUTABLE keeps the intent
        // unchangeable, and FLAG_UPDATE_CURRENT updates a matching existing PendingIntent instead
        // of making another.
        val pi = PendingIntent.getBroadcast(this,
                url.hashCode(),
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val notification = try {
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_insert_photo)
                    .setContentTitle(getString(R.string.notif_download_complete_content_title))
                    .setContentText(title.toSpanned())
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build()
        } catch (e: Exception) {
            logNonFatal(e)

            // fall back to a notification without a small icon
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getString(R.string.notif_download_complete_content_title))
                    .setContentText(title.toSpanned())
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build()
        }

        // Using the same id as the progress notification replaces it in place.
        nm.notify(url.hashCode(), notification)
    }

    @SuppressLint("LaunchActivityFromNotification")
    private fun notifyFailed(url: String, uri: Uri, e: Throwable) {
        ErrorLogger.log(e.toString())

        val nm = createNotificationManager()
        // Carries an empty Intent, so unlike the completion notification it points to no file.
        val pi = PendingIntent.getBroadcast(this,
                url.hashCode(),
                Intent(),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // A DownloadException gives a message that includes its HTTP status code; every other
        // error gives the generic text.
        val message = if (e is MediaDownloader.DownloadException) {
            getString(R.string.notif_download_failed_code, e.statusCode)
        } else {
            getString(R.string.notif_download_failed)
        }

        val notification = try {
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_report_problem)
                    .setContentTitle(message)
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build()
        } catch (e2: Exception) {
            logNonFatal(e2)

            // fall back to a notification without a small icon
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getString(R.string.notif_download_failed))
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build()
        }

        nm.notify(url.hashCode(), notification)

        // Runs after the notification is posted, so a failure to delete does not stop the user
        // from being told.
        mediaDownloader.deleteUri(uri)     // cleanup
    }

    /**
     * Has no content intent and no auto-cancel; it stays until notifyComplete or notifyFailed
     * posts under the same id.
     */
    private fun showProgressNotification(url: String) {
        val nm = createNotificationManager()

        val notification = try {
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(getString(R.string.notif_downloading))
                    .setContentText(url)
                    .build()
        } catch (e: Exception) {
            logNonFatal(e)

            // fall back to a notification without a small icon
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getString(R.string.notif_downloading))
                    .setContentText(url)
                    .build()
        }

        nm.notify(url.hashCode(), notification)
    }

    companion object {
        /**
         * Intent extra names read by onStartCommand; the target Uri travels separately as the
         * intent's data.
         */
        const val KEY_URL = "url"
        const val KEY_TITLE = "title"

        const val NOTIFICATION_CHANNEL_ID = "download"
    }
}
