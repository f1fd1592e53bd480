/*
 * Advances a ViewPager one page every interval by reposting a single Runnable on the view's own
 * queue. schedule always removes the pending post before adding one, so starting, releasing a
 * touch or reattaching never stacks callbacks. A touch down or a detach removes the post but
 * leaves playing unchanged, so a release or a reattach resumes the cycle.
 */
package cn.lanvavik.adatafintech.widget.viewpager

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 自动轮播的ViewPager，触摸时暂停
 */
class AutoViewPager : ViewPager {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var interval = 0L
    private var playing = false

    private val next = Runnable {
        val count = adapter?.count ?: 0
        if (count > 1) {
            // With 3 pages, item 2 advances to (2 + 1) % 3 = 0.
            val item = (currentItem + 1) % count
            // Wrapping back to the first page jumps instead of sliding across every page.
            setCurrentItem(item, item != 0)
        }
        schedule()
    }

    fun startPlay(interval: Long) {
        this.interval = interval
        playing = true
        schedule()
    }

    fun stopPlay() {
        playing = false
        removeCallbacks(next)
    }

    private fun schedule() {
        removeCallbacks(next)
        // Nothing is posted before startPlay is called, or when the interval is 0 or less.
        if (playing && interval > 0) {
            postDelayed(next, interval)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> removeCallbacks(next)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> schedule()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }
}
