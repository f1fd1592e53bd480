/*
 * Draws a red pill-shaped count badge with centred bold white text, sized in dip and sp from the
 * given context. The pill widens by perTextWidth for each character past the first. It is drawn so
 * its bottom sits bottomOffset below the canvas origin, and the text baseline sits at textYOffset
 * above it, so the origin marks the badge's bottom-left edge.
 */
package cn.lanvavik.adatafintech.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

class Badge(val context: Context): Drawable() {


    var perTextWidth: Float
    var bottomOffset: Float
    val textSize: Float
    var textYOffset: Float
    val diameter: Float
    var width: Float

    var text: String = "0"

    val paint: Paint = Paint()

    init {

        diameter = context.dip(16).toFloat()
        width = diameter
        bottomOffset = context.dip(2).toFloat()
        textYOffset = -context.dip(2).toFloat()
        perTextWidth = context.dip(2).toFloat()
        textSize = context.sp(11).toFloat()

        paint.textSize = textSize
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas?) {
        if (text.length > 1) {
            // For example, text "123" gives diameter + 2 × perTextWidth, which is 16dp + 4dp = 20dp.
            // width keeps its last value when text drops back to one character.
            width = diameter  + perTextWidth * (text.length - 1)
        }
        if (canvas != null) {
            paint.color = 0xFFED4E4E.toInt()
            drawRoundRect(0f, -diameter + bottomOffset, width , bottomOffset, paint, canvas)


            paint.color = 0xFFFFFFFF.toInt()
            paint.typeface = Typeface.DEFAULT_BOLD
            canvas.drawText(text, width/2, textYOffset,  paint)
        }



    }

    override fun setAlpha(alpha: Int) {
    }

    override fun getOpacity(): Int  = PixelFormat.UNKNOWN

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }



    /**
     * Builds the pill from two circles as wide as diameter at the ends, joined by a rectangle between
     * their centres. The circles are centred at top + diameter/2, so the shape needs bottom - top to
     * equal diameter, as it does in the call in draw().
     */
    fun drawRoundRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint, canvas: Canvas) {
        canvas.drawCircle(left + diameter/2, top + diameter/2, diameter/2, paint)
        canvas.drawCircle(right - diameter/2, top + diameter/2, diameter/2, paint)
        canvas.drawRect(left+diameter/2, top, right-diameter/2, bottom, paint)
    }
}
