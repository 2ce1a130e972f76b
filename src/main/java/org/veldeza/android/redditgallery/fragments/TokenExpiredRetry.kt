/*
 * Logs an expired OAuth2 token, waits two seconds, sets the MainFragment page counter to zero,
 * then calls loadPosts.
 */
package org.veldeza.android.redditgallery.fragments

import kotlinx.coroutines.delay
import org.veldeza.android.redditgallery.util.ErrorLogger

/**
 * oauth2 token expired.
 */
internal suspend fun MainFragment.tokenExpiredRetry(reload: Boolean) {
    ErrorLogger.log("oauth2 access token expired")
    delay(2000)
    pagesLoaded = 0
    loadPosts(reload)
}
