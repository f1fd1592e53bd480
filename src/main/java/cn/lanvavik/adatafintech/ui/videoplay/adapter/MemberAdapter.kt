/*
 * Shows a list of users in a RecyclerView, each row with avatar, name, description and a follow
 * button whose label and click action depend on whether the signed-in user already follows that
 * member. Row and button taps are handed out through ItemClickListener rather than acted on here.
 * After a follow or unfollow succeeds, the host calls onFollow or onUnfollow, which update the
 * matching entries in list and rebind every row so the button picks up its new state.
 */
package cn.lanvavik.adatafintech.ui.videoplay.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.util.log
import cn.lanvavik.adatafintech.util.ImageUtils

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_liveroom_member.view.*
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class MemberAdapter(
        private val loginUser: IMUser?,
        private val listener: ItemClickListener,
        val list: ArrayList<User> = ArrayList()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set once, from the first parent seen in onCreateViewHolder; it stays null until a view
     * holder has been created.
     */
    var context: Context? = null

    interface ItemClickListener {
        fun onClickFollow(user: User)
        fun onClickRemove(user: User)
        fun onClickUser(user: IMUser)
    }

    /**
     * Returns null when there is no parent. Otherwise the row is inflated with attachToRoot false,
     * because RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        if (parent != null) {
            if (context == null) {
                context = parent.context
            }
            val contentView = parent.context.layoutInflater.inflate(R.layout.item_liveroom_member, parent, false)

            return ItemViewHolder(contentView)
        } else return null
    }

    override fun getItemCount(): Int = list.size

    /**
     * Holders of any other type are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                val data = list[position]
                holder.setData(data)
            }
        }
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setData(user: User) = with(itemView) {
            ImageUtils.getImage(avatarIV, user.avatar)
            avatarIV.setIsAuth(user.isIdentified)
            // The real name wins, and the nickname is shown only when the real name is null or
            // empty.
            if (!user.realname.isNullOrEmpty())
                nameTV.text = user.realname
            else nameTV.text = user.nickname
            if (user.abstract.isNullOrEmpty()) describeTV.text = "暂无描述" else describeTV.text = user.abstract
            // The signed-in user's own row has no follow button, so users cannot follow
            // themselves.
            if (isLoginUsers(user.id)) followBtn.visibility = View.GONE
            else {
                followBtn.visibility = View.VISIBLE
                log(user)
                // A followed member gets a selected button whose tap asks to unfollow. The label
                // also reflects isHimfollowMe, showing mutual following when both flags are set.
                if (user.isMeFollow) {
                    followBtn.isSelected = true
                    if (user.isHimfollowMe) followBtn.text = "相互关注"
                    else followBtn.text = "已关注"
                    followBtn.onClick { listener.onClickRemove(user) }
                } else {
                    followBtn.isSelected = false
                    followBtn.text = "+ 关注"
                    followBtn.onClick { listener.onClickFollow(user) }
                }
            }

            // The IMUser passed on prefers the nickname, then the real name, then an empty string.
            // That is the reverse of the order used for the displayed name.
            onClick { listener.onClickUser(IMUser(user.id, user.nickname ?: user.realname ?: "", user.avatar, user.userFrom)) }
        }

    }

    /**
     * Gives false for a null id. It also gives false when there is no signed-in user, since a
     * non-null id never equals null.
     */
    private fun isLoginUsers(usersId: String?): Boolean {
        return if (usersId == null) false else usersId == loginUser?.id
    }

    /**
     * Every entry with a matching id is flagged, not just the first. The full rebind re-runs
     * setData, which swaps the button's label and its click handler.
     */
    fun onFollow(usersId: String) {
        for (user in list) {
            if (usersId == user.id) {
                user.isMeFollow = true
                log(user)
            }
        }
        notifyDataSetChanged()
    }

    fun onUnfollow(usersId: String) {
        for (user in list) {
            if (usersId == user.id) {
                user.isMeFollow = false
                log(user)
            }
        }
        notifyDataSetChanged()
    }
}
