/*
 * Binds a list of users to item_connection rows, each showing the user's avatar, name, company and
 * position, up to three followers and a follow button, and reports taps through onItemClick with a
 * ClickType code. The list is held by reference, so changes made elsewhere show only after a
 * notify call. itemChangeState copies a changed follow flag onto the matching entry by id and
 * redraws every row.
 */
package cn.lanvavik.adatafintech.ui.square.connection

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.ui.mine.profile.UserInfoPresenter
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.widget.AvatarImageView

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class ConnectionAdapter(private val list: List<User>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Codes passed as the first argument of onItemClick: 0 opens the profile, 1 asks to follow and
     * 2 asks to unfollow.
     */
    object ClickType {
        val TYPE_USERINFO = 0
        val TYPE_FOLLOW = 1
        val TYPE_UNFOLLOW = 2
    }

    /**
     * Set by the owner; while it is null, taps on a row or its button do nothing.
     */
    var onItemClick: ((type: Int, user: User) -> Unit)? = null

    /**
     * Taken from the first parent seen in onCreateViewHolder and never replaced afterwards.
     */
    var context: Context? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(list[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return parent?.let {
            if (context == null) {
                context = parent.context
            }
            ItemViewHolder(parent.context.layoutInflater.inflate(R.layout.item_connection, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * ViewHolder
     */
    private inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both branches of each check set their view, so a recycled holder never keeps text or
         * visibility left over from a previous user.
         */
        fun bind(user: User) {
            ImageUtils.getAvatar(itemView.findViewById<AvatarImageView>(R.id.avatarIV), user.avatar)
            itemView.findViewById<AvatarImageView>(R.id.avatarIV).setIsAuth(user.isIdentified)

            //真实姓名
            if (user.realname.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.nameTV).text = user.nickname
            } else {
                itemView.findViewById<TextView>(R.id.nameTV).text = user.realname
            }

            //公司信息
            if (user.companyName.isNullOrEmpty() && user.position.isNullOrEmpty()) {
                itemView.findViewById<RelativeLayout>(R.id.profileLayout).visibility = View.GONE
            } else {
                val companyName = user.companyName
                val position = user.position
                itemView.findViewById<TextView>(R.id.profileTV).text = "$companyName$position"
                itemView.findViewById<RelativeLayout>(R.id.profileLayout).visibility = View.VISIBLE
            }

            //拼接人脉信息
            val text = StringBuilder()
            // Appends at most three follower names, stopping after index 2, then the total from
            // listFollowCount. For example, five followers with a count of 5 give
            // "@A@B@C等5人关注了TA". An empty listFollow makes the range 0..-1 empty, leaving only the
            // suffix.
            for (i in 0..user.listFollow.size - 1) {
                val realname = user.listFollow[i].realname
                if (realname.isNullOrEmpty()) {
                    text.append("@${user.listFollow[i].nickname}")
                } else {
                    text.append("@${user.listFollow[i].realname}")
                }
                if (i == 2) {
                    break
                }
            }
            text.append("等${user.listFollowCount}人关注了TA")
            itemView.findViewById<TextView>(R.id.fanTV).text = text.toString()
            //是否已关注
            if (user.isMeFollow) {
                itemView.findViewById<TextView>(R.id.followBtn).isSelected = true
                itemView.findViewById<TextView>(R.id.followBtn).text = "已关注"
            } else {
                itemView.findViewById<TextView>(R.id.followBtn).isSelected = false
                itemView.findViewById<TextView>(R.id.followBtn).text = "+ 关注"
            }
            //判断是否本人,本人不显示关注按钮
            if (UserInfoPresenter.info() != null && UserInfoPresenter.info()!!.id == user.id) {
                itemView.findViewById<TextView>(R.id.followBtn).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.followBtn).visibility = View.VISIBLE
            }

            // Listeners are set again on each bind, so they capture the user now shown rather than
            // the one from an earlier bind.
            itemView.onClick {
                onItemClick?.invoke(ClickType.TYPE_USERINFO, user)
            }
            itemView.findViewById<TextView>(R.id.followBtn).onClick {
                // The type is chosen from isMeFollow at tap time, so after itemChangeState and a
                // redraw the next tap sends the opposite request.
                if (user.isMeFollow) {
                    onItemClick?.invoke(ClickType.TYPE_UNFOLLOW, user)
                } else {
                    onItemClick?.invoke(ClickType.TYPE_FOLLOW, user)
                }
            }
        }
    }

    /**
     * 用户关注状态的改变
     */
    fun itemChangeState(user: User?) {
        // A null user is ignored, and only the first entry with a matching id is changed. All rows
        // are redrawn even when no id matches.
        if (user != null) {
            for (i in 0..list.size - 1) {
                if (list[i].id == user.id) {
                    list[i].isMeFollow = user.isMeFollow
                    break
                }
            }
            notifyDataSetChanged()
        }
    }
}
