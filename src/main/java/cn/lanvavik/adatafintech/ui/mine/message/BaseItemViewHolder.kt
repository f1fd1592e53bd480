/*
 * Base holder for chat message rows that binds the sender's avatar, verified badge, relative send
 * time and avatar click from the IMUser given at construction. Subclasses call setData(createTime)
 * first from their own setData, then fill their message views. The user is a val, so every row
 * this holder binds shows the same sender.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.util.CircleTransform
import cn.lanvavik.adatafintech.util.TimeUtils
import cn.lanvavik.adatafintech.widget.AvatarImageView
import com.squareup.picasso.Picasso
import org.jetbrains.anko.onClick

/**
 *base view holder
 *
 */
abstract class BaseItemViewHolder(val view: View, val user: IMUser, val isSelf: Boolean)
    : RecyclerView.ViewHolder(view) {

    fun setData(createTime: Long) {
        // The avatar image is requested only when portrait is non-empty; the badge, time and click
        // handler below are set either way.
        if (user.portrait.isNotEmpty()) {
            Picasso.with(itemView.context).load(user.portrait).transform(CircleTransform())
                .into(itemView.findViewById<AvatarImageView>(R.id.ivPortrait))
        }
        itemView.findViewById<AvatarImageView>(R.id.ivPortrait).setIsAuth(user.isIdentified)
        // createTime is in seconds and is scaled to milliseconds to match the current time, so a
        // createTime of 90 becomes 90000 ms before formatting.
        itemView.findViewById<TextView>(R.id.tvTime).text = TimeUtils.formatIntervalSimple(System.currentTimeMillis(), createTime*1000)
        // An empty id or "0" is treated as no linked user.
        if (user.id.isNotEmpty() && user.id != "0") {
            // Both values of isSelf open the same homepage with the same arguments.
            if (isSelf) {
                itemView.findViewById<AvatarImageView>(R.id.ivPortrait).onClick {
                    gotoHomepage(itemView.findViewById<AvatarImageView>(R.id.ivPortrait).context,"聊天",user.id,user.userFrom)
                }
            } else {
                itemView.findViewById<AvatarImageView>(R.id.ivPortrait).onClick {
                    gotoHomepage(itemView.findViewById<AvatarImageView>(R.id.ivPortrait).context,"聊天",
                        user.id,user.userFrom)
                }
            }
        } else {
            // The empty handler replaces any handler left from an earlier bind of this recycled
            // view.
            itemView.findViewById<AvatarImageView>(R.id.ivPortrait).onClick {  }
        }
    }

}
