/*
 * RangeSeekBar 0.3.0 takes its active colour only from the layout attribute; this sets the same
 * colour at run time and redraws the bar.
 */
package cn.lanvavik.adatafintech.util

import org.florescu.android.rangeseekbar.RangeSeekBar

fun RangeSeekBar<*>.setActiveColor(color: Int) {
    val field = RangeSeekBar::class.java.getDeclaredField("mActiveColor")
    field.isAccessible = true
    field.setInt(this, color)
    invalidate()
}
