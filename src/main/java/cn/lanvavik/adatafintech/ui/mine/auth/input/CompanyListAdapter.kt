/*
 * Shows company search results (InvestCom) in a RecyclerView, with an optional loading footer
 * after the last company while hasMore is true. getItemCount adds the footer slot, getItemViewType
 * marks it, and onCreateViewHolder inflates a holder for each view type. Only item holders are
 * bound, and each bound row forwards its click to onItemClick.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.input

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.InvestCom
import cn.lanvavik.adatafintech.ui.finance.detail.ArticleAdapter
import cn.lanvavik.adatafintech.util.LoadingMore
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class CompanyListAdapter(private val list:List<InvestCom>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        LoadingMore.LoadingMoreAdapter {

    /**
     * When true, one extra position is reported. For example, 10 companies give 11 items, and
     * position 10 is the footer.
     */
    override var hasMore: Boolean = false
    var context: Context? = null
    var onItemClick:((InvestCom)->Unit)? = null
    /**
     * The property setter already has the JVM signature setOnItemClick(Function1), so this method
     * needs a different JVM name.
     */
    @JvmName("onItemClickTo") fun setOnItemClick(l: (InvestCom) -> Unit) { onItemClick = l }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Footer holders are skipped, so list[position] is never read at index list.size.
        if(holder is ItemViewHolder){
            holder.bind(list[position])
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (hasMore && position == list.size) {
            ArticleAdapter.Type.TYPE_LOADMORE
        } else {
            ArticleAdapter.Type.TYPE_ITEM
        }
    }

    override fun getItemCount(): Int {
        return list.size + if (hasMore) {
            1
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        // A null parent returns null at the end instead of inflating.
        parent?.let {
            // Only the first parent's context is kept.
            if(context == null){
                context = parent.context
            }
            val inflater = parent.context.layoutInflater
            when(viewType){
                Type.TYPE_ITEM -> return ItemViewHolder(inflater.inflate(R.layout.item_auth_search_company, parent, false))
                ArticleAdapter.Type.TYPE_LOADMORE -> return LoadingMoreViewHolder(inflater.inflate(R.layout.view_footer_loadingmore, parent, false))
                else -> throw UnsupportedOperationException()
            }

        }
        return null
    }

    object Type{
        val TYPE_ITEM = 1
        val TYPE_LOADMORE = 2
    }

    private inner class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(company: InvestCom) {
            (itemView.findViewById(R.id.nameTV) as TextView).text = "${company.name} (${company.pinyin})"
            (itemView.findViewById(R.id.comCodeTV) as TextView).text = company.code
            // The listener is set again on every bind, so a recycled row reports the company it
            // currently shows.
            itemView.onClick{
                onItemClick?.invoke(company)
            }
        }
    }

}
