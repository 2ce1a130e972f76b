// Stand-in for com.github.chrisbanes.photoview.PhotoView of PhotoView 2.x (not served by any
// registry here): an ImageView that reports each single tap to its OnViewTapListener with the
// tap's x and y, and each fling to its OnSingleFlingListener. It does not zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final GestureDetector gestureDetector;
    private OnViewTapListener onViewTapListener;
    private OnSingleFlingListener onSingleFlingListener;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // This reports a tap as soon as the finger lifts, whereas PhotoView waits for a
            // confirmed single tap.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onViewTapListener == null) {
                    return false;
                }
                onViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return onSingleFlingListener != null && onSingleFlingListener.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        onSingleFlingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
