/*
 * Stand-in for Anko's org.jetbrains.anko.sdk15.listeners.onClick, written from this app's callers:
 * sets the View's click listener to the given lambda.
 */
package org.jetbrains.anko.sdk15.listeners

import android.view.View

fun View.onClick(l: (v: View?) -> Unit) {
    setOnClickListener { v -> l(v) }
}
