package cn.lanvavik.adatafintech.ui.square.company

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Vertical spacing between list items; the first item gets none above it.
 */
class DividerItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.set(0, if (position > 0) space else 0, 0, 0)
    }
}
