/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal.widget) GFImageView, written from this
 * app's callers: the ImageView that an ImageLoader fills.
 */
package cn.finalteam.galleryfinal.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class GFImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ImageView(context, attrs, defStyleAttr)
