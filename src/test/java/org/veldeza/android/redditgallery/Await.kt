package org.veldeza.android.redditgallery

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, its clock 50 ms a step, until [value] gives non-null (about 20 s at most). */
fun <T> await(value: () -> T?): T {
    // 300 steps of 50 ms looper time each: 15 s of looper clock in all. The real sleep lets
    // background threads deliver between checks.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        value()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** A vertical fling on [view], [dy] pixels a step: up for a negative [dy]. */
fun fling(view: View, dy: Float) {
    val t = SystemClock.uptimeMillis()
    for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
        // Steps 10 ms apart, y moving by dy from 300: with dy -100 that is 300, 200, 100, 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, 100f, 300f + i * dy, 0))
    }
    shadowOf(Looper.getMainLooper()).idle()
}
