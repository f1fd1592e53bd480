/*
 * A RecyclerView adapter that shows a list of User rows and, when hasMore is true, one
 * loading-more footer after them. The item count and view type come from the list size plus that
 * flag. onCreateViewHolder inflates either a row or the footer, and only row holders are bound.
 * Rows report taps through onItemClick with a ClickType code. The caller then updates follow state
 * or drops a row through itemChangeState and itemRemove, which both edit the shared list in place
 * and redraw everything.
 */
package cn.lanvavik.adatafintech.ui.square.investor

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.ui.mine.profile.UserInfoPresenter
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.util.LoadingMore

import kotlinx.android.synthetic.main.item_investor.view.*

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * investor list with loading more adapter
 */
class InvestorAdapter(private val list: MutableList<User>) : RecyclerView.Adapter<ViewHolder>(), LoadingMore.LoadingMoreAdapter {
    object Type {
        /**
         * Returned by getItemViewType and switched on in onCreateViewHolder.
         */
        val TYPE_ITEM = 0
        val TYPE_LOADMORE = 1
    }

    object ClickType {
        /**
         * Sent as the first argument of onItemClick.
         */
        val CLICK_USERINFO = 0
        val CLICK_FOLLOW = 1
        val CLICK_UNFOLLOW = 2
    }

    /**
     * Taken from the first parent seen in onCreateViewHolder and kept after that.
     */
    var context: Context? = null

    override var hasMore = false

    var onItemClick: ((type: Int, user: User) -> Unit)? = null
    /**
     * The JvmName keeps this setter from clashing on the JVM with setOnItemClick, the setter
     * generated for the onItemClick property.
     */
    @JvmName("onItemClickTo") fun setOnItemClick(l: (type: Int, user: User) -> Unit) { onItemClick = l }


    /**
     * For example, 10 users with hasMore gives 11 items, and the footer sits at position 10.
     */
    override fun getItemCount(): Int = list.size + if (hasMore) 1 else 0

    override fun getItemViewType(position: Int): Int {
        // Position list.size exists only when hasMore adds the footer slot.
        return if (hasMore && position == list.size) Type.TYPE_LOADMORE else Type.TYPE_ITEM
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // Footer holders carry no data, so only row holders are bound.
        if (holder is ItemViewHolder) {
            holder.bind(list[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder? {
        var holder: ViewHolder? = null
        // With a null parent no view is inflated and null is returned.
        if (parent != null) {
            if (context == null) {
                context = parent.context
            }
            val inflater = parent.context.layoutInflater
            holder = when (viewType) {
                Type.TYPE_ITEM -> {
                    val view = inflater.inflate(R.layout.item_investor, parent, false)
                    ItemViewHolder(view)
                }
                Type.TYPE_LOADMORE -> {
                    val view = inflater.inflate(R.layout.view_footer_loadingmore, parent, false)
                    LoadingMoreViewHolder(view)
                }
                else -> throw UnsupportedOperationException()
            }
        }
        return holder
    }


    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(user: User) {
            ImageUtils.getAvatar(itemView.avatarIV, user.avatar)
            itemView.avatarIV.setIsAuth(user.isIdentified)
            // Shows realname, falling back to nickname when realname is null or empty.
            if (user.realname.isNullOrEmpty())
                itemView.nameTV.text = user.nickname
            else
                itemView.nameTV.text = user.realname

            if (user.companyName.isNullOrEmpty() && user.position.isNullOrEmpty()) {
                itemView.profileLayout.visibility = View.GONE
            } else {
                // Joins company and position with no separator, and a null part becomes empty.
                itemView.profileTV.text = "${user.companyName ?: ""}${user.position
                        ?: ""}"
                itemView.profileLayout.visibility = View.VISIBLE
            }
            // The prefix is 5 characters long; one entry "AI" gives length 8, trimmed to 7 below.
            var area = StringBuilder("关注领域:")
            user.sws.forEach {
                area.append("${it.name}、")
            }

            // drop the trailing separator when at least one area was appended
            if (area.length > 5) {
                itemView.areaTV.text = area.subSequence(0, area.length - 1)
            } else {
                itemView.areaTV.text = ""
            }

            if (user.isMeFollow) {
                itemView.followBtn.isSelected = true
                itemView.followBtn.text = "已关注"
            } else {
                itemView.followBtn.isSelected = false
                itemView.followBtn.text = "+ 关注"
            }
            // Listeners are set again on every bind so they capture the row's current user.
            itemView.onClick {
                onItemClick?.invoke(InvestorAdapter.ClickType.CLICK_USERINFO, user)
            }
            itemView.followBtn.onClick {
                // Reads isMeFollow at tap time to choose between unfollow and follow.
                if (user.isMeFollow) {
                    onItemClick?.invoke(InvestorAdapter.ClickType.CLICK_UNFOLLOW, user)
                } else {
                    onItemClick?.invoke(InvestorAdapter.ClickType.CLICK_FOLLOW, user)
                }
            }

            // Hides the follow button on the signed-in user's own row, and shows it when no user
            // info is available.
            val me = UserInfoPresenter.info()
            if (me != null && me.id == user.id) {
                itemView.followBtn.visibility = View.GONE
            } else {
                itemView.followBtn.visibility = View.VISIBLE
            }
        }
    }

    private inner class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)


    fun itemChangeState(user: User?) {
        user?.let {
            // Only the first id match is updated, and only its isMeFollow flag is copied; a null
            // user does nothing.
            for (i in 0..list.size - 1) {
                if (list[i].id == it.id) {
                    list[i].isMeFollow = it.isMeFollow
                    break
                }
            }
            // The whole list is redrawn even if no id matched.
            notifyDataSetChanged()
        }
    }

    fun itemRemove(user: User?) {
        user?.let {
            for (i in 0..list.size - 1) {
                if (list[i].id == it.id) {
                    // Removes only the first match, and the break stops the loop before it indexes
                    // past the shortened list.
                    list.removeAt(i)
                    break
                }
            }
            notifyDataSetChanged()
        }
    }

}
