/*
 * Renders an incoming business-card message: below the shared sender header it shows the card's
 * own avatar, real name and rendered job title, and a tap on the card is passed to
 * ItemListener.onClickCard.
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

/**
 *left card view holder
 *
 */
class LeftCardViewHolder(view: View, user: IMUser, val listener: MessageSingleAdapter.ItemListener)
    : BaseItemViewHolder(view, user, false) {

    fun setData(message: Message<CardBody>) {
        super.setData(message.createTime)
        // The avatar comes from the card body, not from the sender held by the base holder, and is
        // cropped to a circle.
        Picasso.with(itemView.context).load(message.body.avatar).transform(CircleTransform())
                .into(itemView.findViewById<ImageView>(R.id.ivCardPortraitLeft))
        itemView.findViewById<TextView>(R.id.tvCardNameLeft).text = message.body.realname
        itemView.findViewById<TextView>(R.id.tvCardJobTitleLeft).text = message.body.renderJobTitle()
        // The handler captures this bind's message, and binding again replaces it, so a recycled
        // row reports its current card.
        itemView.findViewById<RelativeLayout>(R.id.layoutCardLeft).onClick {
            listener.onClickCard(message.body.userId,message.body.userFrom)
        }
    }

}
