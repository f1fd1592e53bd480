/*
 * Shows User search results in a RecyclerView, with one extra footer row while hasMore is true.
 * getItemCount adds the footer slot, getItemViewType marks the position just past the last user as
 * the footer, and onCreateViewHolder inflates the layout for that type. Only user rows are bound,
 * and a tap on one passes that user to onItemClick. The list is held by reference, so its owner
 * must call notifyDataSetChanged after changing it.
 */
package cn.lanvavik.adatafintech.ui.square.investor.search

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.util.LoadingMore

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class SearchInvestorAdapter (val list: List<User>): RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter{
    var context: Context? = null
    override var hasMore: Boolean = false
    var onItemClick: ((user: User) -> Unit)? = null

    object Type{
        val Type_ITEM = 0x1
        val Type_LOADMORE = 0x2
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return parent?.let {
            // Keeps the context of the first parent seen; later parents do not replace it.
            if (context == null) {context = it.context}
            val inflater = it.context.layoutInflater
            when (viewType){
                Type.Type_ITEM -> ItemViewHolder(inflater.inflate(R.layout.item_search_result_company, parent, false))

                Type.Type_LOADMORE -> LoadingMoreViewHolder(inflater.inflate(R.layout.view_footer_loadingmore, parent, false))

                else -> throw UnsupportedOperationException()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when (holder){
            is ItemViewHolder ->{
                holder.bind(list[position])
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 20 users and hasMore true, getItemCount gives 21 and position 20 is the footer;
        // with hasMore false every position is a user row.
        return if (hasMore && position == list.size) Type.Type_LOADMORE else Type.Type_ITEM
    }

    override fun getItemCount() = list.size +  when(hasMore) {
                true -> 1
                false -> 0
            }

    inner class ItemViewHolder(view: View): RecyclerView.ViewHolder(view){
        fun bind(user: User) {
            // Prefers the real name and falls back to the nickname; companyName and position are
            // joined with no separator between them.
            if (!user.realname.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.companyTitle).text = user.realname + " - " + user.companyName + user.position
            } else {
                itemView.findViewById<TextView>(R.id.companyTitle).text = user.nickname + " - " + user.companyName + user.position
            }
            // The listener is set again on each bind, so a recycled row always reports the user it
            // was last bound to.
            itemView.onClick {
                onItemClick?.invoke(user)
            }
        }
    }

    private class LoadingMoreViewHolder(view: View): RecyclerView.ViewHolder(view)
}
