package org.veldeza.android.redditgallery.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.HapticFeedbackConstants
import androidx.core.content.FileProvider
import app.download.logNonFatal
import app.rx.SingleObserverCallback
import e3.f_2
import f3.i_2
import java.io.File
import n2.a_2
import org.veldeza.android.redditgallery.R
import p2.q_2

class ImageViewFragment : BaseFragment() {

    private class ImageLoadListener(private val f: ImageViewFragment) : f_2<Drawable> {
        override fun a(e: q_2?, model: Any, target: i_2<Drawable>, isFirstResource: Boolean): Boolean {
            e.logNonFatal()

            f.showGenericError()

            return false
        }

        override fun b(resource: Drawable?, model: Any, target: i_2<Drawable>, dataSource: a_2, isFirstResource: Boolean): Boolean {
            f.onImageLoaded()

            return false
        }
    }

    private class VideoLoadListener(private val f: ImageViewFragment) : f_2<Drawable> {
        override fun a(e: q_2?, model: Any, target: i_2<Drawable>, isFirstResource: Boolean): Boolean {
            e.logNonFatal()

            // A failed video shows a placeholder and still counts as loaded, so no error is shown,
            // unlike a failed image.
            f.binding.imageView.setImageResource(R.drawable.video_not_found)

            f.onImageLoaded()

            return false
        }

        override fun b(resource: Drawable?, model: Any, target: i_2<Drawable>, dataSource: a_2, isFirstResource: Boolean): Boolean {
            f.onImageLoaded()

            return false
        }
    }

    private class FileCacheListener(private val f: ImageViewFragment, private val file: File) :
            f_2<Drawable> {

        override fun a(e: q_2?, model: Any, target: i_2<Drawable>, isFirstResource: Boolean): Boolean {
            e.logNonFatal()

            // The cached file is deleted when loading from it fails, before the error is shown.
            f.utils.deleteFile(file)

            f.showGenericError()

            return false
        }

        override fun b(resource: Drawable?, model: Any, target: i_2<Drawable>, dataSource: a_2, isFirstResource: Boolean): Boolean {
            f.onImageLoaded()

            return false
        }
    }

    private class ShareFileCallback(private val f: ImageViewFragment, private val intent: Intent
                                    , private val text: String, private val subject: String
                                    , private val file: File) : SingleObserverCallback<File>() {

        override fun onSuccess(file: File?) {
            // Returns before hiding the activity circle when z0() is false.
            if (!f.z0()) {
                return
            }

            f.hideActivityCircle()

            // A null result hides the circle but shows the try-again toast instead of sharing.
            file ?: return f.showTryAgainLaterToast()

            // The authority is the package name plus ".provider", e.g. "a.b" gives "a.b.provider";
            // it must match this app's FileProvider declaration.
            val uri = FileProvider.getUriForFile(f.S1(), f.S1().packageName + ".provider", file)

            // Assigning flags replaces any earlier ones, so the read grant is added after this
            // with addFlags.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.type = "image/*"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)

            val shareIntent = Intent.createChooser(intent, null)
            f.i2(shareIntent)
        }

        override fun onError(e: Throwable) {
            e.logNonFatal()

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
            f.binding.openInBrowserButton.setOnClickListener {
                f.binding.openInBrowserButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                f.openInBrowser(f.subredditData.url)
            }

            f.updateFab()
        }

        override fun onError(e: Throwable) {
            file.delete()

            e.logNonFatal()

            f.showGenericError()
        }
    }
}
