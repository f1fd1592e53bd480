/*
 * Turns a mutable list of AuthCom records into RecyclerView rows, each with the company name, its
 * code and a follow button, plus one trailing loading row while hasMore is true. The host supplies
 * the two click callbacks. After a follow or unfollow, the host calls itemChangeState or
 * itemRemove, which edit the list in place by companyId and refresh every row. The list is held by
 * reference, so the caller's own edits to it also appear after a notify call.
 */
package cn.lanvavik.adatafintech.ui.mine.relation.company

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.util.LoadingMore
import kotlinx.android.synthetic.main.item_relation_company_follow.view.*
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * 关注公司适配器
 */
class ComFollowAdapter(private val list: MutableList<AuthCom>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {

    /**
     * While true, one extra row is counted at position list.size and shown as the loading footer.
     * Example: 10 companies with hasMore gives 11 rows, and position 10 is TYPE_LOADMORE.
     */
    override var hasMore: Boolean = false

    // 关注Item点击
    var onFollowItemClick: ((AuthCom)->Unit)? = null
    @JvmName("onFollowItemClickTo") fun setOnFollowItemClick(l: (AuthCom) -> Unit) { onFollowItemClick = l }

    // 取关
    var onRemoveItemClick: ((AuthCom)->Unit)? = null
    @JvmName("onRemoveItemClickTo") fun setOnRemoveItemClick(l: (AuthCom) -> Unit) { onRemoveItemClick = l }

    /**
     * Captured from the first parent seen in onCreateViewHolder and null before that.
     */
    var context: Context? = null

    /**
     * View type ids 1, 2 and 3.
     */
    object Type {
        const val TYPE_HEADER = 1
        const val TYPE_LOADMORE = TYPE_HEADER + 1
        const val TYPE_ITEM = TYPE_LOADMORE + 1
    }

    private class HeaderHolder(view: View) : RecyclerView.ViewHolder(view)

    private class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both the selected state and the click listener are set on every bind because holders are
         * recycled. Without this, a reused row could keep the listener left by its previous
         * company.
         */
        fun bind(company: AuthCom) {

            itemView.companyTV.text = company.companyName
            // A null or empty code shows a fixed placeholder instead of the code.
            if (company.companyCode.isNullOrEmpty()) {
                itemView.codeTV.text = "代码：暂无"
            } else {
                itemView.codeTV.text = "代码：${company.companyCode}"
            }

            // Followed rows send clicks to onRemoveItemClick and the rest to onFollowItemClick. A
            // click does nothing if that callback is unset.
            if (company.isMeFollowing) {
                itemView.followBtn.isSelected = true;
                itemView.followBtn.text = "已关注";
                itemView.followBtn.onClick {
                    onRemoveItemClick?.invoke(company)
                }
            } else {
                itemView.followBtn.isSelected = false
                itemView.followBtn.text = "+ 关注"
                itemView.followBtn.onClick {
                    onFollowItemClick?.invoke(company)
                }
            }

        }

    }

    /**
     * A null parent gives a null holder. Any view type other than the three constants throws
     * UnsupportedOperationException.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {

        var holder: RecyclerView.ViewHolder? = null
        var view: View? = null

        parent?.let {
            if(context == null)
            {
                context = parent.context
            }
            var inflater = parent.context.layoutInflater
            if (viewType == Type.TYPE_HEADER) {
                view = inflater.inflate(R.layout.item_tab_header, parent, false)
                holder = HeaderHolder(view!!)
            } else if (viewType == Type.TYPE_ITEM) {
                view = inflater.inflate(R.layout.item_relation_company_follow, parent, false)
                holder = ItemViewHolder(view!!)
            } else if (viewType == Type.TYPE_LOADMORE) {
                view = inflater.inflate(R.layout.view_footer_loadingmore, parent, false)
                holder = LoadingMoreViewHolder(view!!)
            } else {
                throw  UnsupportedOperationException()
            }
        }

        return holder

    }

    override fun getItemCount(): Int {
        return (list.size
                + when (hasMore) {
            true -> 1
            false -> 0
        })
    }

    override fun getItemViewType(position: Int): Int {
        if (hasMore && (position == list.size)) {
            return Type.TYPE_LOADMORE
        }

        return Type.TYPE_ITEM
    }

    /**
     * Only item rows receive data. Position indexes the list directly because no row comes before
     * the items.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        if(holder is ItemViewHolder)
        {
            holder.bind(list[position])
        }
    }

    // 取消关注
    fun itemRemove(company: AuthCom?) {
        // Removes only the first entry whose companyId matches. A null argument does nothing. With
        // no match, or an empty list where the range 0..-1 is empty, nothing is removed, but the
        // refresh still runs.
        company?.let {
            for (i in 0..(list.size - 1)) {
                if (list[i].companyId == company.companyId) {
                    list.removeAt(index = i)
                    break
                }
            }
            notifyDataSetChanged()
        }
    }

    // 更新关注状态
    fun itemChangeState(company: AuthCom?) {
        // Copies only isMeFollowing onto the stored entry, which may be a different object from
        // the argument. On rebind, the row then switches its button label, selection and callback.
        company?.let {

            for (i in 0..(list.size - 1)) {
                if (list[i].companyId == company.companyId) {
                    list[i].isMeFollowing = company.isMeFollowing
                    break
                }
            }

            notifyDataSetChanged()
        }
    }

}
