/*
 * Shows an invite row, then mutual users (bothList) and one-way users (singleList), with a tab
 * header before each group that has users. getItemCount, getItemViewType and onBindViewHolder must
 * all agree on one position layout: 0 is the invite row, then the bothList tab and its users, then
 * the singleList tab and its users. Clicks go out through onGotoInvite and onItemClick.
 * itemChangeState copies a user's follow flag back into the lists and redraws them.
 */
package cn.lanvavik.adatafintech.ui.square.friend

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.ui.mine.profile.UserInfoPresenter
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.widget.AvatarImageView

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class FriendAdapter(private  val bothList: List<User>,
                    private val singleList: List<User>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These codes are returned by getItemViewType and switched on in onCreateViewHolder.
     */
    object Type {
        const val INVITE = 0
        const val TAB = 1
        const val ITEM = 2
    }

    /**
     * The first argument of onItemClick: a row tap, or a follow-button tap chosen by the user's
     * current isMeFollow.
     */
    object ClickType {
        val TYPE_USERINFO = 0
        val TYPE_FOLLOW = 1
        val TYPE_UNFOLLOW = 2
    }

    //邀请按钮点击
    var onGotoInvite : (() -> Unit)? = null

    /**
     * When this is null, row and follow-button taps do nothing.
     */
    var onItemClick: ((type: Int, user: User)-> Unit)? = null

    /**
     * Filled from the first parent seen in onCreateViewHolder and never replaced after that.
     */
    var context: Context? = null

    override fun getItemCount(): Int {
        val bothTab = if(bothList.isNotEmpty()) 1 else 0
        val singleTab = if(singleList.isNotEmpty()) 1 else 0
        // Each non-empty list adds one tab row. For example, both=2 and single=3 gives 2+3+1+1+1=8
        // rows. If both lists are empty, only the invite row is counted.
        return bothList.size + singleList.size + 1 + bothTab + singleTab
    }

    override fun getItemViewType(position: Int): Int {
        when {
            position == 0 -> return Type.INVITE
            // Position 1 is always a tab: the bothList tab, or the singleList tab when bothList is
            // empty.
            position == 1 -> return Type.TAB
            // With bothList of size 2, position 4 is the singleList tab. When bothList is empty,
            // position 2 is just the first singleList user.
            position == bothList.size + 2 -> {
                return if(bothList.isNotEmpty()) {
                    Type.TAB
                } else {
                    Type.ITEM
                }
            }
            else -> return Type.ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if(holder is InviteViewHolder) {
            holder.bind()
        } else if(holder is TabViewHolder) {
            // The mutual label goes only on the first tab, and only when bothList has users.
            if(position == 1 && bothList.isNotEmpty()) {
                holder.bind("双向互存")
            } else {
                holder.bind("单向持有")
            }
        } else if(holder is ItemViewHolder) {
            // This test can only pass when bothList is non-empty, because item positions start at
            // 2.
            if(position < bothList.size + 2) {
                holder.bind(bothList[position - 2])
            } else {
                val index = if(bothList.isNotEmpty()) {
                    // This skips the invite row, two tabs and the bothList users. For example,
                    // both=2 and position 5 gives single index 0.
                    position - 3 - bothList.size
                } else {
                    // With no bothList tab, singleList starts right after the invite row and its
                    // tab.
                    position - 2
                }
                holder.bind(singleList[index])
            }
        }
    }


    /**
     * Returns null when there is no parent. An unknown view type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        parent?.let {
            if(context == null) {
                this.context = parent.context
            }
            val inflater = it.context.layoutInflater
            when(viewType) {
                Type.INVITE -> {
                    return InviteViewHolder(inflater.inflate(R.layout.item_friend_invite, parent, false))
                }
                Type.TAB -> {
                    return TabViewHolder(inflater.inflate(R.layout.item_friend_tab, parent, false))
                }
                Type.ITEM -> {
                    return ItemViewHolder(inflater.inflate(R.layout.item_friend_normal, parent, false))
                }
                else -> throw UnsupportedOperationException()
            }
        }

        return null
    }


    inner class InviteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            // The listener is set again on every bind, so a recycled holder keeps only the latest
            // one.
            itemView.findViewById<RelativeLayout>(R.id.inviteBtn).onClick {
                onGotoInvite?.invoke()
            }
        }
    }

    private inner class TabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(name: String) {
            itemView.findViewById<TextView>(R.id.nTV).text = name
        }
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(user: User) {
            ImageUtils.getAvatar(itemView.findViewById<AvatarImageView>(R.id.avatarIV), user.avatar)
            itemView.findViewById<AvatarImageView>(R.id.avatarIV).setIsAuth(user.isIdentified ?: false)
            // The real name is shown when present, and the nickname otherwise.
            if(user.realname.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.nameTV).text = user.nickname
            } else {
                itemView.findViewById<TextView>(R.id.nameTV).text = user.realname
            }
            // Every branch sets both the selected state and the text, so a recycled row never
            // keeps the previous user's follow look.
            if(user.isMeFollow) {
                itemView.findViewById<TextView>(R.id.followBtn).isSelected = true
                itemView.findViewById<TextView>(R.id.followBtn).text = "已关注"
            } else {
                itemView.findViewById<TextView>(R.id.followBtn).isSelected = false
                itemView.findViewById<TextView>(R.id.followBtn).text = "+ 关注"
            }
           if(!user.comPosition.isNullOrEmpty()) {
               itemView.findViewById<TextView>(R.id.describeTV).text = user.comPosition
           } else {
               itemView.findViewById<TextView>(R.id.describeTV).text = ""
           }

            itemView.onClick {
                onItemClick?.invoke(ClickType.TYPE_USERINFO, user)
            }

            // The button only reports the intent; the list changes only after itemChangeState is
            // called.
            itemView.findViewById<TextView>(R.id.followBtn).onClick {
                if(user.isMeFollow) {
                    onItemClick?.invoke(ClickType.TYPE_UNFOLLOW, user)
                } else {
                    onItemClick?.invoke(ClickType.TYPE_FOLLOW, user)
                }
            }

            // The follow button is hidden on the signed-in user's own row. Each branch sets
            // visibility, because holders are reused.
            if(UserInfoPresenter.info() != null) {
                if(UserInfoPresenter.info()?.id == user.id) {
                    itemView.findViewById<TextView>(R.id.followBtn).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.followBtn).visibility = View.VISIBLE
                }
            } else {
                itemView.findViewById<TextView>(R.id.followBtn).visibility = View.VISIBLE
            }
        }
    }

    /**
     * A null user does nothing. Only the first entry with a matching id in each list gets the new
     * isMeFollow. The whole list is then redrawn, whether or not a match was found.
     */
    fun itemChangeState(user: User?) {
        user?.let { itemObj->
            for(index in 0..bothList.size - 1) {
                if(bothList[index].id == itemObj.id) {
                    bothList[index].isMeFollow = itemObj.isMeFollow
                    break
                }
            }
            for(index in 0..singleList.size - 1) {
                if(singleList[index].id == itemObj.id) {
                    singleList[index].isMeFollow = itemObj.isMeFollow
                    break
                }
            }

            notifyDataSetChanged()
        }
    }
}
