/*
 * Loads a remote image URL into an ImageView with Picasso, using a bundled drawable while it
 * loads, when loading fails, and in place of a null or empty URL. getAvatar uses ic_bg_man, and
 * both getImage overloads use ic_bg_default; the four-argument overload also resizes the image
 * before display.
 */
package cn.lanvavik.adatafintech.util

import android.support.v4.content.ContextCompat
import android.widget.ImageView

import cn.lanvavik.adatafintech.R

import com.squareup.picasso.Picasso

/**
 * 图片工具类：默认为网络图片
 */
object ImageUtils {
    /**
     * 头像：“ic_bg_man”
     */
    fun getAvatar(view: ImageView, url: String?) {
        // A null or empty URL skips Picasso and sets the fallback directly.
        if (url.isNullOrEmpty()) {
            view.setImageResource(R.drawable.ic_bg_man)
        } else {
            // The same drawable serves as placeholder and error image, so loading and failure look
            // identical.
            val iconLoading = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_man)
            val iconLoadfail = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_man)

            Picasso
                    .with(view.context)
                    .load(url)
                    .placeholder(iconLoading)
                    .error(iconLoadfail)
                    .into(view)
        }
    }

    /**
     * 图片：“ic_bg_default”
     */
    fun getImage(view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) {
            view.setImageResource(R.drawable.ic_bg_default)
        } else {
            val iconLoading = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_default)
            val iconLoadfail = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_default)

            Picasso
                    .with(view.context)
                    .load(url)
                    .placeholder(iconLoading)
                    .error(iconLoadfail)
                    .into(view)
        }
    }

    /**
     * 图片：“ic_bg_default”
     */
    fun getImage(view: ImageView, url: String?, width: Int, height: Int) {
        if (url.isNullOrEmpty()) {
            view.setImageResource(R.drawable.ic_bg_default)
        } else {
            val iconLoading = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_default)
            val iconLoadfail = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_default)

            // resize scales the decoded bitmap to exactly width by height pixels; with 200 and 100
            // the view gets a 200x100 bitmap, whatever the source's aspect ratio.
            Picasso
                    .with(view.context)
                    .load(url)
                    .placeholder(iconLoading)
                    .error(iconLoadfail)
                    .resize(width, height)
                    .into(view)
        }
    }
}
