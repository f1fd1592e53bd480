package cn.lanvavik.adatafintech.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View

/**
 * 聊天气泡形状的图片，气泡的尖角朝向离它较近的一侧
 */
class BubbleImageView : AppCompatImageView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val density = resources.displayMetrics.density
    private val radius = 6 * density
    private val arrowWidth = 6 * density
    private val arrowTop = 12 * density
    private val arrowHeight = 12 * density
    private val path = Path()
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val parentView = parent as? View
        val arrowOnLeft = parentView == null || left + width / 2 <= parentView.width / 2
        path.reset()
        if (arrowOnLeft) {
            rect.set(arrowWidth, 0f, w, h)
            path.addRoundRect(rect, radius, radius, Path.Direction.CW)
            path.moveTo(arrowWidth, arrowTop)
            path.lineTo(0f, arrowTop + arrowHeight / 2)
            path.lineTo(arrowWidth, arrowTop + arrowHeight)
        } else {
            rect.set(0f, 0f, w - arrowWidth, h)
            path.addRoundRect(rect, radius, radius, Path.Direction.CW)
            path.moveTo(w - arrowWidth, arrowTop)
            path.lineTo(w, arrowTop + arrowHeight / 2)
            path.lineTo(w - arrowWidth, arrowTop + arrowHeight)
        }
        path.close()
        val saveCount = canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)
    }
}
