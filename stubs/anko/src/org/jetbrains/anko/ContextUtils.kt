/*
 * Stand-in for Anko (org.jetbrains.anko) context helpers: layoutInflater, inputMethodManager, dip,
 * sp, toast, find and act, written from this app's callers. Receivers are nullable Context where
 * callers pass a Fragment's nullable activity or context.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.app.Fragment
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

val Context?.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this!!)

val Context?.inputMethodManager: InputMethodManager
    get() = this!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

fun Context?.dip(value: Int): Int {
    val metrics = (this?.resources ?: Resources.getSystem()).displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), metrics).toInt()
}

fun Context?.sp(value: Int): Int {
    val metrics = (this?.resources ?: Resources.getSystem()).displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), metrics).toInt()
}

/** Shows a short toast; a null context (a detached fragment's activity) shows nothing. */
fun Context?.toast(message: CharSequence?) {
    if (this != null) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context?.toast(message: Int) {
    if (this != null) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Fragment.toast(message: CharSequence?) = activity.toast(message)

val Fragment.act: Activity
    get() = activity ?: throw IllegalStateException("Fragment $this is not attached")

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T
