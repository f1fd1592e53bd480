/*
 * Lists activity actions in a RecyclerView, with each row built from the left text-message layout.
 * A row shows who acted, the action, its content, a relative time and an avatar. The list is taken
 * at construction and read directly by position, so callers change it and then notify the adapter.
 * There is a single view type, and all binding happens in the private ItemViewHolder.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.Action
import cn.lanvavik.adatafintech.util.CircleTransform
import cn.lanvavik.adatafintech.util.TimeUtils
import cn.lanvavik.adatafintech.widget.AvatarImageView
import com.squareup.picasso.Picasso
import org.jetbrains.anko.layoutInflater

/**
 *消息动态推送行为
 *
 */
class MessageActionsAdapter(val list: ArrayList<Action> = arrayListOf())
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created from the first non-null parent's context and reused for all later rows.
     */
    private var inflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        parent?.let {
            if (inflater == null) {
                inflater = it.context.layoutInflater
            }
            // The text-message row layout is reused, so the tvMessageLeft, tvTime and ivPortrait
            // ids bound below come from it.
            val view = inflater!!.inflate(R.layout.item_message_single_left_text, parent, false)
            return ItemViewHolder(view)
        }
        // A null parent yields no holder.
        return null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ItemViewHolder) {
            val action = list[position]
            holder.setData(action)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(action: Action) {
            // When users is null, nothing on the row is set.
            if (action.users != null) {
                var usersStr = ""
                // Each user adds realname, or nickname when realname is empty, followed by the
                // separator, so users A and B give "A、B、", which is trimmed to "A、B".
                action.users.forEach { user ->
                    usersStr += (if (user.realname.isNotEmpty()) user.realname else user.nickname)+"、"
                }
                // drop the trailing separator
                if (usersStr.isNotEmpty()) {
                    // The separator is one character, so removing the last character removes
                    // exactly that separator.
                    usersStr = usersStr.substring(0, usersStr.length-1)
                }
                // An empty users list leaves a leading space before the action text.
                itemView.findViewById<TextView>(R.id.tvMessageLeft).text = "$usersStr ${action.action}：${action.content}"
                // createTime is in seconds and is scaled to milliseconds to match the current
                // time.
                itemView.findViewById<TextView>(R.id.tvTime).text = TimeUtils.formatIntervalSimple(System.currentTimeMillis(), action.createTime*1000)
                // A null or empty avatar clears the previous image of a recycled holder.
                if (action.avatar != null && action.avatar.isNotEmpty()) {
                    Picasso.with(itemView.findViewById<AvatarImageView>(R.id.ivPortrait).context)
                        .load(action.avatar)
                        .transform(CircleTransform())
                        .into(itemView.findViewById<AvatarImageView>(R.id.ivPortrait))
                } else {
                    // Cancelling first stops a still-pending earlier load from filling the view
                    // after it is cleared.
                    Picasso.with(itemView.context).cancelRequest(itemView.findViewById<AvatarImageView>(R.id.ivPortrait))
                    itemView.findViewById<AvatarImageView>(R.id.ivPortrait).setImageDrawable(null)
                }
            }
        }
    }
}
