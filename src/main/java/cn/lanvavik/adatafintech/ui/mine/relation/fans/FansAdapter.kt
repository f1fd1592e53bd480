/*
 * Backs a RecyclerView of users, each row with an avatar, name, description and follow button,
 * plus an optional loading-more footer. getItemCount and getItemViewType add one footer position
 * after the last user when hasMore is true, and onBindViewHolder fills only user rows. Row taps
 * and follow-button taps are passed out through the callbacks. After the caller changes a follow
 * relation it calls itemChangeState or itemRemove, which edit the shared list and redraw every
 * row.
 */
package cn.lanvavik.adatafintech.ui.mine.relation.fans

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.ui.mine.profile.UserInfoPresenter
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.widget.AvatarImageView
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class FansAdapter(private val list:MutableList<User>) :RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {
    /**
     * Part of LoadingMore.LoadingMoreAdapter; when true the footer row is counted and typed, so
     * change it before notifying the adapter.
     */
    override var hasMore: Boolean = false

     /**
      * Taken from the first parent seen in onCreateViewHolder and null until then.
      */
     var context: Context? = null
    /**
     * View type codes produced by getItemViewType and matched in onCreateViewHolder.
     */
    object Type {
        val TYPE_HEADER = 1
        val TYPE_ITEM = 2
        val TYPE_LOADMORE = 3
    }
    /**
     * Callbacks are invoked with ?.invoke, so leaving one null makes that tap do nothing.
     */
    var onItemClick: ((User)->Unit)? = null
    @JvmName("onItemClickTo") fun setOnItemClick(l: (User) -> Unit) { onItemClick = l }
    var onRemoveItemClick: ((User)->Unit)? = null
    @JvmName("onRemoveItemClickTo") fun setOnRemoveItemClick(l: (User) -> Unit) { onRemoveItemClick = l }
    var onFollowItemClick: ((User)->Unit)? = null
    @JvmName("onFollowItemClickTo") fun setOnFollowItemClick(l: (User) -> Unit) { onFollowItemClick = l }
    /**
     * Returns null when there is no parent and throws for any view type not listed in Type.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        if(parent!=null){
            if(context==null){
                context = parent.context
            }
            val inflater = parent.context.layoutInflater
            if(viewType == Type.TYPE_HEADER){
                val itemView = inflater.inflate(R.layout.item_tab_header,parent,false)
                return HeaderHolder(itemView)
            }else if(viewType == Type.TYPE_ITEM){
                val itemView = inflater.inflate(R.layout.item_relation_follow,parent,false)
                return  ItemViewHolder(itemView)
            }else if(viewType == Type.TYPE_LOADMORE){
                val itemView = inflater.inflate(R.layout.view_footer_loadingmore, parent, false)
                return LoadingMoreViewHolder(itemView)
            }else{
                throw UnsupportedOperationException()
            }
        }
        return null
    }

    // One extra row for the loading-more footer
    override fun getItemCount(): Int {
        var count = list.size
        if(hasMore){
            count+=1
        }
        return count
    }


    /**
     * With three users and hasMore true, positions 0 to 2 are user rows and position 3 is the
     * footer.
     */
    override fun getItemViewType(position: Int): Int {
        if(hasMore){
            if(position== list.size){
                return Type.TYPE_LOADMORE
            }else{
                return Type.TYPE_ITEM
            }
        }else{
            return Type.TYPE_ITEM
        }
    }

    /**
     * Header and footer holders have nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if(holder is ItemViewHolder){
            holder.bind(list.get(position))
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(user: User) {
            ImageUtils.getAvatar(itemView.findViewById(R.id.avatarIV) as AvatarImageView, user.avatar)
            // The real name is shown when present, otherwise the nickname, and a missing position
            // gets placeholder text.
            if(user.realname.isNullOrEmpty()){
                (itemView.findViewById(R.id.nameTV) as TextView).text = user.nickname
            }else{
                (itemView.findViewById(R.id.nameTV) as TextView).text = user.realname
            }
            if(user.comPosition.isNullOrEmpty()){
                (itemView.findViewById(R.id.describeTV) as TextView).text = "暂无描述"
            }else{
                (itemView.findViewById(R.id.describeTV) as TextView).text = user.comPosition
            }
            // Both branches reset the button's selected state, text and click listener, because a
            // recycled holder may still hold the previous user's settings.
            if(user.isMeFollow){
                (itemView.findViewById(R.id.followBtn) as TextView).isSelected =true
                (itemView.findViewById(R.id.followBtn) as TextView).text = "已关注"
                (itemView.findViewById(R.id.followBtn) as TextView).onClick {
                    onRemoveItemClick?.invoke(user)
                }
            }else{
                (itemView.findViewById(R.id.followBtn) as TextView).isSelected =false
                (itemView.findViewById(R.id.followBtn) as TextView).text = "+ 关注"
                (itemView.findViewById(R.id.followBtn) as TextView).onClick {
                    onFollowItemClick?.invoke(user)
                }
            }
            (itemView.findViewById(R.id.avatarIV) as AvatarImageView).setIsAuth(user.isIdentified)
            itemView.onClick {
                onItemClick?.invoke(user)
            }

            // Hides the follow button on the signed-in user's own row; both branches set
            // visibility for the same recycling reason.
            if (UserInfoPresenter.info() != null && UserInfoPresenter.info()!!.id.equals(user.id)) {
                (itemView.findViewById(R.id.followBtn) as TextView).visibility = View.GONE
            } else {
                (itemView.findViewById(R.id.followBtn) as TextView).visibility = View.VISIBLE
            }
        }

    }
    private inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    private inner class LoadingMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * Removes only the first entry whose id matches, then redraws everything; a null user changes
     * nothing.
     */
    fun itemRemove(user:User?){
        if(user!=null){
            for(i in 0..list.size-1){
                if(list.get(i).id.equals(user.id)){
                    list.removeAt(i)
                    break
                }
            }
            notifyDataSetChanged()
        }
    }
    /**
     * Copies only isMeFollow onto the matching list entry, leaving its other fields as they were,
     * then redraws so the button text and listener update.
     */
    fun itemChangeState(user: User?) {
        if(user!=null){
            for(i in 0..list.size-1){
                if(list.get(i).id.equals(user.id)){
                    list.get(i).isMeFollow = user.isMeFollow
                    break
                }
            }
            notifyDataSetChanged()
        }
    }
}
