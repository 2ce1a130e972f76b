package org.veldeza.android.redditgallery

import android.content.SharedPreferences
import app.database.DatabaseStore
import app.download.MediaDownloader
import app.download.RedditApi
import javax.inject.Inject

/**
 * Base of the app's activities. HiltInjectedActivity injects these fields before onCreate.
 */
open class BaseActivity : HiltInjectedActivity() {

    /**
     * lateinit: reading any of these before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var preferences: SharedPreferences

    @Inject
    lateinit var redditApi: RedditApi

    @Inject
    lateinit var repository: DatabaseStore

    @Inject
    lateinit var mediaDownloader: MediaDownloader
}
