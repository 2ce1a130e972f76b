package org.veldeza.android.redditgallery.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The grid of MainFragment. After the pager moves, centerOn brings the post shown there to the
 * middle of the grid.
 */
class CenteringRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Scrolls so that the item at [position] sits in the vertical middle. [direction] is the way
     * the pager moved (0 up, 1 down); the item is centred the same way either way. A position
     * outside the adapter (the pager sends -1 for none) is ignored.
     */
    fun centerOn(position: Int, direction: Int) {
        // With any other layout manager the grid is left where it is.
        val manager = layoutManager as? LinearLayoutManager ?: return
        if (position < 0 || position >= (adapter?.itemCount ?: 0)) return

        val child = manager.findViewByPosition(position)
        if (child != null) {
            // Example: top 900, bottom 1100, height 1000; the centre 1000 minus 500 scrolls down
            // by 500.
            scrollBy(0, (child.top + child.bottom) / 2 - height / 2)
        } else {
            // not laid out yet: rows are as tall as the ones on screen
            val itemHeight = getChildAt(0)?.height ?: 0
            // Example: height 1000, rows 300 tall; offset 350 puts the row's middle at 500. With
            // no children the row's top lands at the middle.
            manager.scrollToPositionWithOffset(position, (height - itemHeight) / 2)
        }
    }
}
