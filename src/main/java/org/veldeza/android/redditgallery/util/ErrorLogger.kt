package org.veldeza.android.redditgallery.util

import android.util.Log
import app.download.logNonFatal

/**
 * Error output shared by Kotlin and Java callers: log writes a message to the error log, report
 * sends a throwable down the crash-report path as a non-fatal.
 */
object ErrorLogger {
    private const val TAG = "RedditGallery"

    @JvmStatic
    fun log(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun report(throwable: Throwable) {
        logNonFatal(throwable)
    }
}
