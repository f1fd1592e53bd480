/*
 * Stand-in for PhotoView (com.bm.library.PhotoView), written from this app's callers: an ImageView
 * that, once enable() is called, zooms with a pinch and pans with a drag through its image matrix.
 */
package com.bm.library

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * Once enable() is called, a pinch zooms the image between its fitted size and four times that
 * size, and a one-finger drag pans it only while zoomed in. The image is fitted again after a
 * resize or a new drawable, and a tap that stays within touch slop calls performClick. Unlike
 * PhotoView, double-tap does not zoom and a drag ends without a fling.
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ImageView(context, attrs, defStyleAttr) {

    private var enabledGestures = false
    private val photoMatrix = Matrix()
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f
    private var downX = 0f
    private var downY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val factor = Math.max(1f / scale, Math.min(detector.scaleFactor, 4f / scale))
            scale *= factor
            photoMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            imageMatrix = photoMatrix
            return true
        }
    })

    fun enable() {
        enabledGestures = true
        photoMatrix.set(imageMatrix)
        scaleType = ScaleType.MATRIX
        fitImage()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (enabledGestures) fitImage()
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        if (enabledGestures) fitImage()
    }

    private fun fitImage() {
        val d = drawable ?: return
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        val fit = Math.min(width.toFloat() / d.intrinsicWidth, height.toFloat() / d.intrinsicHeight)
        photoMatrix.reset()
        photoMatrix.postScale(fit, fit)
        photoMatrix.postTranslate((width - d.intrinsicWidth * fit) / 2f, (height - d.intrinsicHeight * fit) / 2f)
        scale = 1f
        imageMatrix = photoMatrix
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enabledGestures) return super.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                if (scale > 1f) {
                    photoMatrix.postTranslate(event.x - lastX, event.y - lastY)
                    imageMatrix = photoMatrix
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val slop = android.view.ViewConfiguration.get(context).scaledTouchSlop
                if (Math.abs(event.x - downX) < slop && Math.abs(event.y - downY) < slop) performClick()
            }
        }
        return true
    }
}
