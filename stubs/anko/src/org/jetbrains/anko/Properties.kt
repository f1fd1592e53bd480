/*
 * Stand-in for Anko (org.jetbrains.anko) view properties: textColor, backgroundColor,
 * backgroundResource, imageResource, imageBitmap, enabled, textSizeDimen, margin, plus setImage,
 * written from this app's callers. Each setter calls the View method its name says; properties
 * that Android cannot read back throw from their getter.
 */
package org.jetbrains.anko

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

private fun writeOnly(name: String): Nothing = throw UnsupportedOperationException("$name can only be set")

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

var View.backgroundResource: Int
    get() = writeOnly("backgroundResource")
    set(value) = setBackgroundResource(value)

var ImageView.imageResource: Int
    get() = writeOnly("imageResource")
    set(value) = setImageResource(value)

var ImageView.imageBitmap: Bitmap?
    get() = (drawable as? BitmapDrawable)?.bitmap
    set(value) = setImageBitmap(value)

var View.enabled: Boolean
    get() = isEnabled
    set(value) {
        isEnabled = value
    }

var TextView.textSizeDimen: Int
    get() = writeOnly("textSizeDimen")
    set(value) = setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(value))

/** Sets all four margins. */
var ViewGroup.MarginLayoutParams.margin: Int
    get() = writeOnly("margin")
    set(value) = setMargins(value, value, value, value)

fun ImageView.setImage(drawable: Drawable?) = setImageDrawable(drawable)
