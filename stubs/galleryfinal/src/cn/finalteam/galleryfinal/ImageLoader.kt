/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal) ImageLoader, written from this app's
 * callers: the interface the app implements to load thumbnails into a GFImageView.
 */
package cn.finalteam.galleryfinal

import android.app.Activity
import android.graphics.drawable.Drawable
import cn.finalteam.galleryfinal.widget.GFImageView

interface ImageLoader {
    fun displayImage(activity: Activity?, path: String?, imageView: GFImageView?, defaultDrawable: Drawable?,
                     width: Int, height: Int)

    fun clearMemoryCache()
}
