// Stand-in for com.github.chrisbanes.photoview.OnViewTapListener of PhotoView 2.x (not served by
// any registry here): the callback PhotoView calls with the view and the tap's x and y.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
