/*
 * Extension helpers for two-decimal number formatting, sign-based colouring of strings, date
 * conversion, and logging with the caller's location.
 */
package cn.lanvavik.adatafintech.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log

import java.util.Date

fun Float.format() = Formatter.format(this)

fun Double.format() = Formatter.format(this)

@JvmName("formatFloat") fun format(f: Float) = Formatter.format(f)

/**
 * Colours the whole string by its first character: a leading "+" gets one colour, and a leading
 * "-" gets another unless the string is just "-". Anything else, including an empty string, gets
 * grey. For example, "-1.2" takes the second branch, while "-" alone falls to grey.
 */
fun String.colorZDF(): SpannableString {
    var spanStr = SpannableString(this)
    if (this.startsWith("+")) {
        spanStr.setSpan(ForegroundColorSpan(0xFFD64B30.toInt()), 0, spanStr.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } else if (this.startsWith("-") && this.length != 1){
        spanStr.setSpan(ForegroundColorSpan(0xFF558D60.toInt()), 0, spanStr.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } else {
        spanStr.setSpan(ForegroundColorSpan(0xFF656565.toInt()), 0, spanStr.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spanStr
}

/**
 * Follows the same rules as colorZDF(), but the caller chooses the colour for strings with no
 * sign.
 */
fun String.colorZDF(normalColor: Int): SpannableString {
    var spanStr = SpannableString(this)
    if (this.startsWith("+")) {
        spanStr.setSpan(ForegroundColorSpan(0xFFD64B30.toInt()), 0, spanStr.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } else if (this.startsWith("-") && this.length != 1 ){
        spanStr.setSpan(ForegroundColorSpan(0xFF558D60.toInt()), 0, spanStr.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } else {
        spanStr.setSpan(ForegroundColorSpan(normalColor), 0, spanStr.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spanStr
}

/**
 * Both date helpers share one yyyy-MM-dd SimpleDateFormat from DateFormatter. parse throws
 * ParseException on text it cannot read.
 */
fun formatDate(date: Date): String = DateFormatter.format.format(date)

fun parseDate(text: String): Date? = DateFormatter.format.parse(text)

/**
 * Index 1 of a new Throwable's stack trace is the frame that called log(), so the entry shows that
 * caller's simple class name, method, file and line. A Throwable receiver logs its full stack
 * trace instead of toString().
 */
fun log(any: Any?) {
    val stack = Throwable().stackTrace[1]
    Log.e("[liveneeq]", "${stack.className.substring(stack.className.lastIndexOf(".") + 1)}.${stack.methodName}(${stack.fileName}:${stack.lineNumber})" + "\t" + when (any) {
        is Throwable -> Log.getStackTraceString(any)
        else -> "$any"
    })
}
