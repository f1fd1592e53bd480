/*
 * Fills a right-side image message row. It loads the image URL into a bubble view with Picasso and
 * opens a full-photo popup on tap.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.view.View
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.message.ImageBody
import cn.lanvavik.adatafintech.data.dto.message.Message
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.widget.BubbleImageView
import cn.lanvavik.adatafintech.widget.popup.PhotoViewPopup
import com.squareup.picasso.Picasso
import org.jetbrains.anko.onClick

class RightImageViewHolder(view: View, user: IMUser) : BaseItemViewHolder(view, user, true) {

    /**
     * Sets the time through the base holder before loading the image.
     */
    fun setData(message: Message<ImageBody>) {
        super.setData(message.createTime)
        Picasso.with(itemView.context)
                .load(message.body.image)
                .into(itemView.findViewById<BubbleImageView>(R.id.ivMessageRight))
        // The popup is anchored to the same bubble view and loads the same URL again. A new popup
        // is built on every tap.
        itemView.findViewById<BubbleImageView>(R.id.ivMessageRight).onClick {
            PhotoViewPopup(itemView.findViewById<BubbleImageView>(R.id.ivMessageRight))
                    .loadImage(message.body.image).show()
        }
    }
}
