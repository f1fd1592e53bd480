/*
 * Sets item spacing for a RecyclerView whose first item is a full-width header with no offset;
 * every later item is placed in one of two columns and gets outer or half-gap insets depending on
 * its column and whether it sits in the first row, the last row or a middle row.
 */
package cn.lanvavik.adatafintech.ui.main.finance

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class DividerItemDecoration(private val width: Int, private val height: Int, private val leftSide:Int, private val topSide: Int
                            ) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The position from the layout pass is used, so the insets follow where the item is laid
        // out rather than its adapter index.
        var itemPosition = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition

        if (itemPosition == 0) {
            // skip
        } else {
            // Shift past the header so the first grid item has index 0; even indices are the left
            // column and odd indices are the right column.
            itemPosition = itemPosition-1
            // Indices 0 and 1 form the top row and get topSide above and half the vertical gap
            // below.
            if (itemPosition < 2) {
                if(itemPosition%2==0){
                    // In the left column the outer edge gets leftSide and the inner edge gets half
                    // of width, so two neighbouring items together leave a gap of width.
                    outRect.set(leftSide,topSide,width/2, height/2)
                }else{
                    outRect.set(width/2,topSide, leftSide,height/2)
                }
            } else if (itemPosition / 2 == (state.itemCount - 2) / 2) {
                // Last row: with itemCount 7 there are 6 grid items, and (7-2)/2 is 2, so indices
                // 4 and 5 (row 2) get topSide below; with only 2 grid items the top-row branch is
                // taken first.
                if(itemPosition%2==0) {
                    outRect.set(leftSide, height / 2, width / 2, topSide)
                }else{
                    outRect.set(width/2, height/2, leftSide,topSide)
                }
            } else {
                // Middle rows get half the vertical gap on both sides, so adjacent rows are
                // separated by height in total.
                if(itemPosition%2==0) {
                    outRect.set(leftSide, height / 2, width / 2, height / 2)
                }else{
                    outRect.set(width/2, height/2, leftSide,height/2)
                }
            }
        }
    }

}
