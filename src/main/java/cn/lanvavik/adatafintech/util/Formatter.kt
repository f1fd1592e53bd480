/*
 * Formats floats and doubles with exactly two decimal places, so 3.14159 becomes "3.14" and 0.5
 * becomes "0.50".
 */
package cn.lanvavik.adatafintech.util

import java.text.DecimalFormat

object Formatter {

    val formatter: DecimalFormat = DecimalFormat("0.00")

    fun format(f: Float): String = formatter.format(f)

    fun format(d: Double): String = formatter.format(d)


}
