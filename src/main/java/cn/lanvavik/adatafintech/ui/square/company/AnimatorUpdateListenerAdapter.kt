/*
 * Wraps a Kotlin lambda as a ValueAnimator update listener, passing each animation frame's
 * animator to it.
 */
package cn.lanvavik.adatafintech.ui.square.company

import android.animation.ValueAnimator

internal class AnimatorUpdateListenerAdapter(private val function:(value: ValueAnimator) -> Unit): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        function.invoke(animation)
    }
}
