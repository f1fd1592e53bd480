/*
 * Feeds a RecyclerView with users, one row each showing avatar, name, position text and a follow
 * button, plus a loading-more footer row while hasMore is set. Callers react to taps through the
 * three callback fields and report results back through itemRemove or itemChangeState. Those
 * methods edit the shared list in place and redraw every row. The list is kept by reference, so
 * the caller and the adapter work on the same users.
 */
package cn.lanvavik.adatafintech.ui.mine.relation.follow

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.ui.mine.profile.UserInfoPresenter
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.util.LoadingMore
import kotlinx.android.synthetic.main.item_relation_follow.view.*
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class FollowAdapter(private val list: MutableList<User>, private val isSelf: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {

    //---------------------------
    // Public Method
    //---------------------------
    override var hasMore: Boolean = false

    var context: Context? = null
    var onItemClick: ((User) -> Unit)? = null
    @JvmName("onItemClickTo") fun setOnItemClick(l: (User) -> Unit) { onItemClick = l }
    var onRemoveItemClick: ((User) -> Unit)? = null
    @JvmName("onRemoveItemClickTo") fun setOnRemoveItemClick(l: (User) -> Unit) { onRemoveItemClick = l }
    var onFollowItemClick: ((User) -> Unit)? = null
    @JvmName("onFollowItemClickTo") fun setOnFollowItemClick(l: (User) -> Unit) { onFollowItemClick = l }

    //---------------------------
    // Override Method
    //---------------------------
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        if (parent == null) return null
        // Keeps the first non-null context it sees, so later parents never replace it.
        context = if (context != null) context else parent.context
        var view: View? = null
        val inflater = parent.context.layoutInflater
        return when (viewType) {
            Type.TYPE_HEADER -> {view = inflater.inflate(R.layout.item_tab_header, parent, false)
                HeaderHolder(view)}
            Type.TYPE_ITEM -> ItemViewHolder(inflater.inflate(R.layout.item_relation_follow, parent, false))
            Type.TYPE_LOADMORE -> LoadingMoreViewHolder(inflater.inflate(R.layout.view_footer_loadingmore, parent, false))
            else -> throw UnsupportedOperationException()
        }
    }

    /**
     * Adds one extra row for the footer. For example, 10 users with hasMore true give 11 rows, and
     * position 10 is the footer.
     */
    override fun getItemCount(): Int = list.size + if (hasMore) 1 else 0

    /**
     * Only position list.size maps to the footer, and that position exists only while hasMore is
     * true. Every other position is a user row.
     */
    override fun getItemViewType(position: Int): Int = if (hasMore && position == list.size) Type.TYPE_LOADMORE else Type.TYPE_ITEM

    /**
     * Footer holders need no data, so only user rows are bound. The position indexes the list
     * directly because no leading row is counted.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(list[position])
        }
    }

    /**
     * Removes only the first user whose id matches, so later duplicates stay. A null user does
     * nothing, and an unmatched id still triggers a full redraw.
     */
    fun itemRemove(user: User?) {
        user?.let {user ->
            var i = 0
            while (i <= list.size - 1) {
                if (list[i].id == user.id) {
                    list.removeAt(i)
                    break
                }
                i++
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Copies only isMeFollow onto the first entry with a matching id, so that entry's other fields
     * keep their old values.
     */
    fun itemChangeState(user: User?) {
        user?.let {user ->

            var i = 0
            while (i <= list.size - 1) {
                if (list[i].id == user.id) {
                    list[i].isMeFollow = user.isMeFollow
                    break
                }
                i++
            }
            notifyDataSetChanged()
        }
    }

    //---------------------------
    // Private Class
    //---------------------------
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Click listeners are set again on every bind because holders are reused. Each new
         * listener captures the user bound at this moment.
         */
        fun bind(user: User) {
            ImageUtils.getAvatar(itemView.avatarIV,user.avatar)
            itemView.avatarIV.setIsAuth(user.isIdentified)
            if (user.realname.isNullOrEmpty()) {
                itemView.nameTV.text = user.nickname
            } else {
                itemView.nameTV.text = user.realname
            }
            if (user.comPosition.isNullOrEmpty()) {
                itemView.describeTV.text = "暂无描述"
            } else {
                itemView.describeTV.text = user.comPosition
            }
            // A followed user gets a selected button, and tapping it goes to onRemoveItemClick.
            // The mutual label shows only when isSelf is true and the user also follows back. An
            // unfollowed user gets the add label, and tapping it goes to onFollowItemClick.
            if (user.isMeFollow) {
                itemView.followBtn.isSelected = true
                if (isSelf && user.isHimfollowMe) {
                    itemView.followBtn.text = "相互关注"
                } else {
                    itemView.followBtn.text = "已关注"
                }
                itemView.followBtn.onClick {
                    if (onRemoveItemClick != null) {
                        onRemoveItemClick?.invoke(user)
                    }
                }
            } else {
                itemView.followBtn.isSelected = false
                itemView.followBtn.text = "+ 关注"
                itemView.followBtn.onClick {
                    if (onFollowItemClick != null) {
                        onFollowItemClick?.invoke(user)
                    }
                }
            }
            itemView.onClick {
                if (onItemClick != null) {
                    onItemClick?.invoke(user)
                }
            }

            // The follow button is hidden on the current user's own entry
            if (UserInfoPresenter.info() != null && UserInfoPresenter.info()!!.id == user.id) {
                itemView.followBtn.visibility = View.GONE
            } else {
                itemView.followBtn.visibility = View.VISIBLE
            }

        }
    }

    private inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view)
    private inner class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * These codes are returned by getItemViewType and switched on in onCreateViewHolder. Any other
     * code makes onCreateViewHolder throw.
     */
    public object Type {
        public const val TYPE_HEADER: Int = 0x001
        public const val TYPE_ITEM: Int = 0x002
        public const val TYPE_LOADMORE: Int = 0x003
    }

}
