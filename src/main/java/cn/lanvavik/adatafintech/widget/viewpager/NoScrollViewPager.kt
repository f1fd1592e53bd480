/*
 * Makes a ViewPager ignore touch: it neither intercepts nor consumes events, so swipes do not move
 * it and pages change through calls such as setCurrentItem.
 */
package cn.lanvavik.adatafintech.widget.viewpager

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 不能滑动切换的ViewPager，只能通过setCurrentItem切换
 */
class NoScrollViewPager : ViewPager {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    override fun onTouchEvent(ev: MotionEvent): Boolean = false
}
