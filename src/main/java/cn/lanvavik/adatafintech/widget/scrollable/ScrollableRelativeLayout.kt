package cn.lanvavik.adatafintech.widget.scrollable

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

/**
 * A page that does not scroll itself: the ScrollableLayout always sees it at its top.
 */
open class ScrollableRelativeLayout : RelativeLayout, ScrollableHelper.ScrollableContainer {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getScrollableView(): View = this
}
