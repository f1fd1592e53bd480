/*
 * RecyclerView for table lists that takes over touches landing on StockTableAdapter item rows to
 * the right of leftHeaderWidth and decides whether each gesture is horizontal or vertical.
 * Horizontal drags are forwarded to listenerRecyclerView. Quick taps with no movement go to
 * onItemClickListener with the adapter position. Other touches get normal RecyclerView handling.
 * onInterceptTouchEvent sets isItemView and onTouchEvent reads it. scrollDirection holds the
 * chosen direction until ACTION_UP resets it.
 */
package cn.lanvavik.adatafintech.widget.table

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

import org.jetbrains.anko.dip

/**
 * 表格数据列表
 */
class TableRecyclerView : RecyclerView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * A movement threshold of 2 dp must be passed before a drag direction is chosen.
     */
    val MIN_OFFSET by lazy {
        context.dip(2)
    }

    /**
     * -1 means not yet decided, 0 means horizontal and 1 means vertical.
     */
    var scrollDirection = -1
    var oldX = 0f
    var oldY = 0f
    var isItemView = false        // 按下时是否落在 list item 上
    var leftHeaderWidth = 0
    var listenerRecyclerView: RecyclerView? = null
    /**
     * JvmName avoids a clash with the JVM setter generated for the listenerRecyclerView property,
     * which has the same signature.
     */
    @JvmName("listenerRecyclerViewTo") fun setListenerRecyclerView(l: RecyclerView?) { listenerRecyclerView = l }
    var onItemClickListener: ((Int) -> Unit)? = null
    var clickTime = 0L

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        isItemView = false
        // A null event is intercepted.
        if (e == null)
            return true
        // Touches on the left header column keep the default intercept behavior.
        if (e.x <= leftHeaderWidth)
            return super.onInterceptTouchEvent(e)
        // If no child is under the touch, the event is not intercepted.
        val downView = findChildViewUnder(e.x, e.y) ?: return false
        val viewHolder = getChildViewHolder(downView)
        return if (viewHolder is StockTableAdapter.ItemViewHolder) {
            isItemView = true
            true
        } else {
            super.onInterceptTouchEvent(e)
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val needDeal = {
            var deal = false
            if (e.x > leftHeaderWidth) {
                val downView = findChildViewUnder(e.x, e.y)
                if (downView != null) {
                    val downViewHolder = getChildViewHolder(downView)
                    if (downViewHolder is StockTableAdapter.ItemViewHolder) {
                        deal = true
                    }
                }
            }
            deal
        }
        // Once a direction is chosen, every later event of the gesture is handled here, even after
        // the finger leaves the rows.
        if (scrollDirection != -1 || (isItemView && needDeal())) {
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    oldX = e.x
                    oldY = e.y
                    scrollDirection = -1
                    listenerRecyclerView?.onTouchEvent(e)
                    clickTime = System.currentTimeMillis()
                }
                MotionEvent.ACTION_MOVE -> {
                    if (scrollDirection == -1) {
                        // At 3x density MIN_OFFSET is 6 px. A move of dx 10 and dy 4 gives
                        // horizontal (0). A move inside 6 px is consumed without scrolling.
                        if (Math.abs(e.x - oldX) > MIN_OFFSET || (Math.abs(e.y - oldY) > MIN_OFFSET)) {
                            if (Math.abs(e.x - oldX) > Math.abs(e.y - oldY)) {
                                scrollDirection = 0
                            } else {
                                scrollDirection = 1
                            }
                        } else {
                            return true
                        }
                    }
                    // A vertical drag (1) falls through to super.onTouchEvent so the list scrolls.
                    // A horizontal drag returns true so this list stays still.
                    if (scrollDirection == 0) {
                        if (isItemView && e.x > leftHeaderWidth) {
                            listenerRecyclerView?.onTouchEvent(e)
                        }
                        return true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // A click needs ACTION_UP within 500 ms of ACTION_DOWN with no direction
                    // chosen.
                    if (onItemClickListener != null
                            && System.currentTimeMillis() - clickTime < 500
                            && scrollDirection == -1) {
                        val downView = findChildViewUnder(e.x, e.y)
                        if (downView != null) {
                            val downViewHolder = getChildViewHolder(downView)
                            if (downViewHolder is StockTableAdapter.ItemViewHolder) {
                                onItemClickListener?.invoke(downViewHolder.adapterPosition)
                            }
                        }
                    }
                    // The direction is reset before ACTION_UP is forwarded, so the next gesture
                    // starts undecided.
                    scrollDirection = -1
                    listenerRecyclerView?.onTouchEvent(e)
                }
            }
        }
        // ACTION_DOWN, ACTION_UP and vertical moves also reach the default RecyclerView handling.
        return super.onTouchEvent(e)
    }

}
