/*
 * Holds the single shared yyyy-MM-dd date formatter used by the Date and String extensions.
 */
package cn.lanvavik.adatafintech.util

import java.text.SimpleDateFormat

object DateFormatter {

    val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
}
