/*
 * Fills a right-side authorization message row. It sets the time through the base holder, the body
 * title, a photo loaded with Picasso, and a status label derived from the body's status code.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.message.AuthBody
import cn.lanvavik.adatafintech.data.dto.message.Message
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import com.squareup.picasso.Picasso

class RightAuthViewHolder(view: View, user: IMUser, val listener: MessageSingleAdapter.ItemListener)
    : BaseItemViewHolder(view, user, false) {

    /**
     * Calls super.setData first so the base holder fills the row's time before the body fields are
     * set.
     */
    fun setData(message: Message<AuthBody>) {
        super.setData(message.createTime)
        itemView.findViewById<TextView>(R.id.tvInfoRight).text = message.body.title
        Picasso.with(itemView.context)
                .load(message.body.photo)
                .into(itemView.findViewById<ImageView>(R.id.ivPhotoRight))
        // Status 1 shows "已通过" (passed) and 2 shows "已拒绝" (rejected). Any other value, including
        // an unset one, shows "审核中..." (under review).
        if (message.body.status == 1)
            itemView.findViewById<TextView>(R.id.tvTipsRight).text = "已通过"
        else if (message.body.status == 2)
            itemView.findViewById<TextView>(R.id.tvTipsRight).text = "已拒绝"
        else
            itemView.findViewById<TextView>(R.id.tvTipsRight).text = "审核中..."
    }

}
