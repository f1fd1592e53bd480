/*
 * Item animator for a RecyclerView, built on SimpleItemAnimator. SimpleItemAnimator routes adds,
 * removes, moves and changes to the animate methods and calls isRunning and the end methods to
 * finish them. Every override here throws UnsupportedOperationException, so none of those steps
 * runs an animation.
 */
package cn.lanvavik.adatafintech.ui.main.data

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator

class ExpandAnimator : SimpleItemAnimator() {
    override fun runPendingAnimations() {
        throw UnsupportedOperationException()
    }

    override fun isRunning(): Boolean {
        throw UnsupportedOperationException()
    }

    override fun endAnimation(item: RecyclerView.ViewHolder?) {
        throw UnsupportedOperationException()
    }

    override fun endAnimations() {
        throw UnsupportedOperationException()
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder?): Boolean {
        throw UnsupportedOperationException()
    }

    override fun animateMove(
        holder: RecyclerView.ViewHolder?,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int
    ): Boolean {
        throw UnsupportedOperationException()
    }

    /**
     * Receives both holders and the item's old and new bounds for a change.
     */
    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder?,
        newHolder: RecyclerView.ViewHolder?,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int
    ): Boolean {
        throw UnsupportedOperationException()
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder?): Boolean {
        throw UnsupportedOperationException()
    }

}
