/*
 * Fills a right-side text message row with its time and text.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.view.View
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.message.Message
import cn.lanvavik.adatafintech.data.dto.message.TextBody
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser

class RightTextViewHolder(view: View, user: IMUser) : BaseItemViewHolder(view, user, true) {

    /**
     * The time comes from the base holder, and the body text goes straight into the right-hand
     * text view.
     */
    fun setData(message: Message<TextBody>) {
        super.setData(message.createTime)
        itemView.findViewById<TextView>(R.id.tvMessageRight).text = message.body.text
    }
}
