/*
 * Renders an incoming picture message in a bubble view under the shared header. Tapping the bubble
 * opens a PhotoViewPopup anchored on it, which loads the same image URL for a larger view.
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

/**
 *left image view holder
 *
 */
class LeftImageViewHolder(view: View, user: IMUser) : BaseItemViewHolder(view, user, false) {

    fun setData(message: Message<ImageBody>) {
        super.setData(message.createTime)
        Picasso.with(itemView.context).load(message.body.image)
                .into(itemView.findViewById<BubbleImageView>(R.id.ivMessageLeft))
        // The closure captures this bind's message, and each rebind replaces the listener, so a
        // recycled row opens its current image.
        itemView.findViewById<BubbleImageView>(R.id.ivMessageLeft).onClick {
            PhotoViewPopup(itemView.findViewById<BubbleImageView>(R.id.ivMessageLeft))
                    .loadImage(message.body.image)
                    .show()
        }
    }

}
