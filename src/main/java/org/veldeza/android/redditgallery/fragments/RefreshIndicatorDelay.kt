/*
 * Shows the swipe-refresh spinner, suspends for one second, then hides it; call from the main
 * thread, since it changes view state.
 */
package org.veldeza.android.redditgallery.fragments

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.delay

/**
 * Controls refresh indicator visibility.
 */
internal suspend fun refreshIndicatorDelay(refreshLayout: SwipeRefreshLayout) {
    refreshLayout.isRefreshing = true
    delay(1000)
    refreshLayout.isRefreshing = false
}
