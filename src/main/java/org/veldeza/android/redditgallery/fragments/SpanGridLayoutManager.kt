/*
 * A grid layout manager that asks RecyclerView to lay out 960 extra pixels past the visible area,
 * so items are ready before they scroll in.
 */
package org.veldeza.android.redditgallery.fragments

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class SpanGridLayoutManager(spanCount: Int, context: Context) :
    GridLayoutManager(context, spanCount) {
    override fun getExtraLayoutSpace(state: RecyclerView.State): Int = 480 * 2
}
