/*
 * Feeds a RecyclerView with News rows plus an optional trailing footer shown while more data can
 * be loaded. getItemCount adds one slot when hasMore is true, getItemViewType marks that last slot
 * as the footer, and onBindViewHolder fills only item rows. Item rows load the image through
 * Picasso, fill the title, category and time text, and pass clicks to ItemListener. The list and
 * hasMore are read on each layout pass, so changes show only after the adapter is notified.
 */
package cn.lanvavik.adatafintech.ui.finance.news.article

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.util.TimeUtils

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_finance_headlines_news_artical.view.*
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class NewsArticleAdapter(private val listener: ItemListener,
                         val list: MutableList<News> = arrayListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {
    companion object {
        private val TYPE_ITEM = 0
        private val TYPE_LOADING_MORE = 1
    }

    /**
     * Set by the loading-more logic; true adds the footer slot at the end.
     */
    override var hasMore = false
    var page: Int = 1
    private var inflate: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        if (parent == null) return null
        // The inflater is taken from the first parent's context and reused for every later view.
        if (inflate == null) {
            inflate = parent.context.layoutInflater
            if (inflate == null)
                return null
        }
        return when (viewType) {
            TYPE_ITEM -> ItemViewHolder(inflate!!.inflate(R.layout.item_finance_headlines_news_artical, parent, false))
            else -> LoadingMoreViewHolder(inflate!!.inflate(R.layout.view_footer_loadingmore, parent, false))
        }
    }

    /**
     * The footer position equals list.size, and the ItemViewHolder check skips it, so list is
     * never indexed past its end.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // 条目数据绑定
        if (holder is ItemViewHolder) {
            holder.setData(list[position], listener)
        }
    }

    override fun getItemCount(): Int {
        // 有更多数据时，末尾额外加一个加载更多尾视图
        return list.size + when (hasMore) {
            true -> 1
            false -> 0
        }
    }

    /**
     * With 10 news and hasMore true, itemCount is 11: position 10 is the footer and 0 to 9 are
     * items.
     */
    override fun getItemViewType(position: Int): Int = when {
        hasMore && position == itemCount - 1 -> TYPE_LOADING_MORE
        else -> TYPE_ITEM
    }

    private inner class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setData(data: News) {
            //TODO 加载更多尾视图设置数据
        }
    }

    internal class ItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(data: News, listener: ItemListener) {
            //Load Image
            Picasso.with(itemView.ivImage.context).load(data.image).centerCrop().fit().placeholder(R.drawable.ic_bg_default).error(R.drawable.ic_bg_default).into(itemView.ivImage)
            itemView.tvTitle.text = data.title
            // A null or empty section name shows a fixed fallback label.
            if (TextUtils.isEmpty(data.sectionName)) {
                itemView.tvCategory.text = "暂无分类"
            } else {
                itemView.tvCategory.text = data.sectionName
            }

            if (data.authName != null && !data.authName!!.isEmpty()) {
                // createTime is in seconds, so it is multiplied by 1000 to compare with current
                // milliseconds.
                itemView.tvAuthor.text = TimeUtils.formatNewsTime(System.currentTimeMillis(), data.createTime * 1000L) + "  |  " + data.authName
            } else {
                itemView.tvAuthor.text = TimeUtils.formatNewsTime(System.currentTimeMillis(), data.createTime * 1000L)
            }

            // Each bind replaces the click handler, so a recycled row reports its current news.
            itemView.onClick {
                listener.onClick(data)
            }
        }

    }

    interface ItemListener {
        fun onClick(news: News)
    }
}
