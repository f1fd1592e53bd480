/*
 * Stand-in for Anko's org.jetbrains.anko.setBackgroundColor, written from this app's callers
 * (imported beside View's own setBackgroundColor): a null-safe form that does nothing for a null
 * view. It lives apart from the backgroundColor property, whose setter has the same JVM signature.
 */
package org.jetbrains.anko

import android.view.View

fun View?.setBackgroundColor(color: Int) {
    this?.setBackgroundColor(color)
}
