/*
 * Feeds a RecyclerView whose row 0 always shows the single Action summary held in action, and
 * whose later rows show one IMContacts each, in list order. Both row kinds inflate the same
 * item_message_list layout and differ only in how their holder fills it. Each holder sets name,
 * message text, relative time, portrait and unread badge, and wires a click that opens either the
 * action screen or a single conversation. Callers that set action or change list must notify the
 * adapter themselves.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.Action
import cn.lanvavik.adatafintech.data.dto.IMContacts
import cn.lanvavik.adatafintech.ui.gotoMessageActions
import cn.lanvavik.adatafintech.ui.gotoMessageSingle
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.util.CircleTransform
import cn.lanvavik.adatafintech.util.TimeUtils
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_message_list.view.*
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * 消息列表: the last action on top, then one row per contact
 */
class MessageListAdapter(val list: MutableList<IMContacts> = arrayListOf())
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val TYPE_ACTION = 1
        val TYPE_CONTACT = 2
    }

    /**
     * Shown in row 0. Null gives the placeholder text with no time and no badge. Assigning it does
     * not refresh the list.
     */
    var action: Action? = null

    /**
     * One more than list.size. With an empty list the action row is still there, so the count is
     * never zero.
     */
    override fun getItemCount(): Int = list.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_ACTION else TYPE_CONTACT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.context.layoutInflater.inflate(R.layout.item_message_list, parent, false)
        return if (viewType == TYPE_ACTION) ActionViewHolder(view) else ContactViewHolder(view)
    }

    /**
     * Contact rows are offset by the action row: position 3 binds list[2].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ActionViewHolder -> holder.setData(action)
            is ContactViewHolder -> holder.setData(list[position - 1])
        }
    }

    private inner class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setData(action: Action?) {
            itemView.tvName.text = "动态"
            itemView.ivPortrait.setIsAuth(false)
            if (action == null) {
                itemView.tvMessage.text = "暂无动态"
                itemView.tvTime.text = ""
                itemView.tvUnread.visibility = View.GONE
            } else {
                // Joins each user's realname, or the nickname when realname is empty, with '、' and
                // then cuts the trailing separator. Users A and B give "A、B"; no users give an
                // empty prefix.
                var usersStr = ""
                action.users?.forEach { user ->
                    usersStr += (if (user.realname.isNotEmpty()) user.realname else user.nickname) + "、"
                }
                if (usersStr.isNotEmpty()) {
                    usersStr = usersStr.substring(0, usersStr.length - 1)
                }
                itemView.tvMessage.text = "$usersStr ${action.action}：${action.content}"
                // createTime is in seconds, so it is scaled to milliseconds before being compared
                // with now.
                itemView.tvTime.text = TimeUtils.formatIntervalSimple(System.currentTimeMillis(), action.createTime * 1000)
                if (!action.avatar.isNullOrEmpty()) {
                    Picasso.with(itemView.context).load(action.avatar).transform(CircleTransform())
                            .into(itemView.ivPortrait)
                }
                // A null unRead counts as 0, which hides the badge.
                showUnread(itemView, action.unRead?.toInt() ?: 0)
            }
            itemView.onClick { itemView.context.gotoMessageActions() }
        }
    }

    private inner class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setData(contacts: IMContacts) {
            itemView.tvName.text = contacts.name
            itemView.tvMessage.text = contacts.lastMessageText
            itemView.tvTime.text = TimeUtils.formatIntervalSimple(System.currentTimeMillis(), contacts.lastMessageTime * 1000)
            if (!contacts.portrait.isNullOrEmpty()) {
                Picasso.with(itemView.context).load(contacts.portrait).transform(CircleTransform())
                        .into(itemView.ivPortrait)
            } else {
                // Clears the portrait so a recycled row does not keep the previous contact's
                // image.
                itemView.ivPortrait.setImageDrawable(null)
            }
            itemView.ivPortrait.setIsAuth(contacts.isIdentified)
            showUnread(itemView, contacts.unreadCount)
            itemView.onClick {
                // Hands the contact's id, name, portrait, user type and identified flag to the
                // single-chat screen as an IMUser.
                itemView.context.gotoMessageSingle(IMUser(contacts.fromId, contacts.name, contacts.portrait,
                        contacts.fromUserType, contacts.isIdentified))
            }
        }
    }

    private fun showUnread(itemView: View, count: Int) {
        itemView.tvUnread.text = count.toString()
        // The count text is always set, but the badge is visible only for a positive count; zero
        // or below hides it.
        itemView.tvUnread.visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}
