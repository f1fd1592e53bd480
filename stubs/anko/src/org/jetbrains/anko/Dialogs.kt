/*
 * Stand-in for Anko (org.jetbrains.anko) dialogs: alert { items / positiveButton / negativeButton }
 * and indeterminateProgressDialog, written from this app's callers. alert builds a real
 * android.app.AlertDialog; indeterminateProgressDialog returns a ProgressDialog already shown.
 */
package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.app.Fragment

class AlertDialogBuilder(val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    var dialog: AlertDialog? = null
        private set

    fun title(title: CharSequence) {
        builder.setTitle(title)
    }

    fun message(message: CharSequence) {
        builder.setMessage(message)
    }

    fun items(items: List<CharSequence?>, onItemSelected: (which: Int) -> Unit) {
        builder.setItems(items.map { it ?: "" }.toTypedArray()) { _, which -> onItemSelected(which) }
    }

    fun positiveButton(text: CharSequence, callback: () -> Unit) {
        builder.setPositiveButton(text) { _, _ -> callback() }
    }

    fun negativeButton(text: CharSequence, callback: () -> Unit) {
        builder.setNegativeButton(text) { _, _ -> callback() }
    }

    fun show(): AlertDialogBuilder {
        dialog = builder.show()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}

/**
 * A null context throws NullPointerException here in this stub; Anko declares alert on a non-null
 * Context.
 */
fun Context?.alert(init: AlertDialogBuilder.() -> Unit): AlertDialogBuilder =
        AlertDialogBuilder(this!!).apply(init)

fun Context?.alert(message: CharSequence, title: CharSequence? = null,
                   init: (AlertDialogBuilder.() -> Unit)? = null): AlertDialogBuilder =
        AlertDialogBuilder(this!!).apply {
            if (title != null) title(title)
            message(message)
            if (init != null) init()
        }

fun Context?.indeterminateProgressDialog(message: CharSequence? = null, title: CharSequence? = null,
                                         init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
        ProgressDialog(this!!).apply {
            isIndeterminate = true
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            if (message != null) setMessage(message)
            if (title != null) setTitle(title)
            if (init != null) init()
            show()
        }

fun Fragment.indeterminateProgressDialog(message: CharSequence? = null, title: CharSequence? = null,
                                         init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
        activity.indeterminateProgressDialog(message, title, init)
