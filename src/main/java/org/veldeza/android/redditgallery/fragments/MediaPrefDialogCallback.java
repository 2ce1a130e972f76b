package org.veldeza.android.redditgallery.fragments;

import android.content.Intent;

import app.download.RedditApi;

import q0.LocalBroadcastManager;

/**
 * Forwards the API status as a local "thumbnails_enabled" broadcast with the code stored under
 * "code".
 */
public final class MediaPrefDialogCallback implements RedditApi.StatusCallback {
    final MediaPrefDialog fragment;

    MediaPrefDialogCallback(MediaPrefDialog mediaPrefDialog) {
        this.fragment = mediaPrefDialog;
    }

    // RedditApi.StatusCallback
    @Override
    public final void onStatus(int i) {
        Intent intent = new Intent("thumbnails_enabled");
        intent.putExtra("code", i);
        // Uses the application context, but requireContext throws if the fragment is detached by
        // the time the callback runs.
        LocalBroadcastManager.getInstance(this.fragment.requireContext().getApplicationContext()).sendBroadcast(intent);
    }
}
