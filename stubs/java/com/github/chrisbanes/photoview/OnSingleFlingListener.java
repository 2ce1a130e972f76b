// Stand-in for com.github.chrisbanes.photoview.OnSingleFlingListener of PhotoView 2.x (not served by
// any registry here): the callback PhotoView calls with a single-finger fling and its velocity.
package com.github.chrisbanes.photoview;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
