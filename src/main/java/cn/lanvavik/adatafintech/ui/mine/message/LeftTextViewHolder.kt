/*
 * Renders an incoming plain-text message: the shared sender header from BaseItemViewHolder, then
 * the body text in the left message view.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.view.View
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.message.Message
import cn.lanvavik.adatafintech.data.dto.message.TextBody
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser

/**
 *left text view holder
 *
 */
class LeftTextViewHolder(view: View, user: IMUser) : BaseItemViewHolder(view, user, false) {

    fun setData(message: Message<TextBody>) {
        super.setData(message.createTime)
        itemView.findViewById<TextView>(R.id.tvMessageLeft).text = message.body.text
    }

}
