/*
 * Turns an open-document broadcast into an activity start that shows the broadcast's data with its
 * MIME type; broadcasts with any other action are ignored.
 */
package org.veldeza.android.redditgallery.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Target of the "download complete" notification of DownloadService: opens the saved file.
 */
class NotificationActionBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_OPEN_DOCUMENT) {
            context.startActivity(Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(intent.data, intent.type)
                // The context of a receiver is not an activity, so starting one needs the new-task
                // flag; the read grant lets the chosen viewer open the content uri it is handed.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            })
        }
    }
}
