/*
 * Stand-in for Anko (org.jetbrains.anko) listener helpers: onClick, onTouch and onFocusChange,
 * written from this app's callers. Each one sets the matching View listener to the given lambda.
 */
package org.jetbrains.anko

import android.view.MotionEvent
import android.view.View

fun View.onClick(l: (v: View?) -> Unit) {
    setOnClickListener { v -> l(v) }
}

fun View.onTouch(l: (v: View, event: MotionEvent) -> Boolean) {
    setOnTouchListener { v, event -> l(v, event) }
}

fun View.onFocusChange(l: (v: View, hasFocus: Boolean) -> Unit) {
    onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> l(v, hasFocus) }
}
