/*
 * Fills a right-side business-card row. It shows the carried user's avatar cropped by
 * CircleTransform, their real name and their rendered job title. Tapping the card reports that
 * user's id and userFrom to the adapter's ItemListener.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.message.CardBody
import cn.lanvavik.adatafintech.data.dto.message.Message
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.util.CircleTransform
import com.squareup.picasso.Picasso
import org.jetbrains.anko.onClick

class RightCardViewHolder(view: View, user: IMUser, val listener: MessageSingleAdapter.ItemListener)
    : BaseItemViewHolder(view, user, true) {

    /**
     * Sets the time through the base holder before filling the card fields.
     */
    fun setData(message: Message<CardBody>) {
        super.setData(message.createTime)
        Picasso.with(itemView.context)
                .load(message.body.avatar)
                .transform(CircleTransform())
                .into(itemView.findViewById<ImageView>(R.id.ivCardPortraitRight))
        itemView.findViewById<TextView>(R.id.tvCardNameRight).text = message.body.realname
        itemView.findViewById<TextView>(R.id.tvCardJobTitleRight).text = message.body.renderJobTitle()
        // The click handler is set again on each bind. A recycled row therefore reports the card
        // it currently shows, not one from an earlier bind.
        itemView.findViewById<RelativeLayout>(R.id.layoutCardRight).onClick {
            listener.onClickCard(message.body.userId, message.body.userFrom)
        }
    }

}
