/*
 * Shows one short bar per ViewPager page in a horizontal row and gives the bar of the current page
 * the selected background. setViewPager hooks into the pager in three ways. A page change calls
 * selectLine. The adapter's data observer and the adapter-change listener both call createLines,
 * which rebuilds the bars from the adapter count and then reselects. Both background setters
 * restyle at once, so they work whether they are called before or after setViewPager.
 */
package cn.lanvavik.adatafintech.widget.viewpager

import android.content.Context
import android.database.DataSetObserver
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * ViewPager的页码指示器：每页一条短线，当前页用选中的背景
 */
class LineIndicator : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Sizes are converted from dp to whole pixels once, at construction. On a density-2.0 screen
     * each bar is 32 x 4 px, with 4 px of margin on each side.
     */
    private val lineWidth = (16 * resources.displayMetrics.density).toInt()
    private val lineHeight = (2 * resources.displayMetrics.density).toInt()
    private val lineMargin = (2 * resources.displayMetrics.density).toInt()

    /**
     * A value of 0 means no resource: selectLine skips any bar whose chosen resource is 0, so that
     * bar keeps its earlier background.
     */
    private var backgroundRes = 0
    private var selectedBackgroundRes = 0
    private var viewPager: ViewPager? = null

    private val observer = object : DataSetObserver() {
        override fun onChanged() {
            createLines()
        }
    }

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            selectLine(position)
        }
    }

    fun setIndicatorBackgroundResource(resId: Int) {
        backgroundRes = resId
        selectLine(viewPager?.currentItem ?: 0)
    }

    fun setIndicatorSelectedBackgroundResource(resId: Int) {
        selectedBackgroundRes = resId
        selectLine(viewPager?.currentItem ?: 0)
    }

    fun setViewPager(pager: ViewPager) {
        viewPager = pager
        pager.addOnPageChangeListener(pageListener)
        pager.adapter?.registerDataSetObserver(observer)
        // setAdapter again (even with the same adapter) moves the observer to it.
        pager.addOnAdapterChangeListener { _, oldAdapter, newAdapter ->
            oldAdapter?.unregisterDataSetObserver(observer)
            newAdapter?.registerDataSetObserver(observer)
            createLines()
        }
        createLines()
    }

    private fun createLines() {
        removeAllViews()
        // With no pager or no adapter the count is 0, so the row is only emptied.
        val count = viewPager?.adapter?.count ?: 0
        for (i in 0 until count) {
            val params = LinearLayout.LayoutParams(lineWidth, lineHeight)
            params.setMargins(lineMargin, 0, lineMargin, 0)
            addView(View(context), params)
        }
        // New bars start without a background until this call applies one.
        selectLine(viewPager?.currentItem ?: 0)
    }

    /**
     * A position outside 0 until childCount, for example 0 when there are no bars, selects no bar,
     * so every bar gets the plain background.
     */
    private fun selectLine(position: Int) {
        for (i in 0 until childCount) {
            val resId = if (i == position) selectedBackgroundRes else backgroundRes
            if (resId != 0) {
                getChildAt(i).setBackgroundResource(resId)
            }
        }
    }
}
