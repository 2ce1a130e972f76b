package org.veldeza.android.redditgallery.fragments;

import android.content.Context;
import android.content.Intent;

import app.download.RedditApi;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Forwards the API status as a local "thumbnails_enabled" broadcast with the code stored under
 * "code".
 */
public final class MediaPrefDialogCallback implements RedditApi.StatusCallback {
    final Context context;

    MediaPrefDialogCallback(MediaPrefDialog mediaPrefDialog) {
        // The application context is taken now: the dialog is gone by the time the status arrives.
        this.context = mediaPrefDialog.requireContext().getApplicationContext();
    }

    // RedditApi.StatusCallback
    @Override
    public final void onStatus(int i) {
        Intent intent = new Intent("thumbnails_enabled");
        intent.putExtra("code", i);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
}
