/*
 * A RecyclerView that offers itself as the page for ScrollableLayout, so ScrollableHelper can
 * fling it and scroll it back to position 0.
 */
package cn.lanvavik.adatafintech.widget.scrollable

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

class ScrollableRecyclerView : RecyclerView, ScrollableHelper.ScrollableContainer {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getScrollableView(): View = this
}
