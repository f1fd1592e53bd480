/*
 * A ScrollView that offers itself as the page for ScrollableLayout, which checks its top and
 * flings it through ScrollView.fling.
 */
package cn.lanvavik.adatafintech.widget.scrollable

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

class ScrollableScrollView : ScrollView, ScrollableHelper.ScrollableContainer {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getScrollableView(): View = this
}
