/*
 * Feeds a RecyclerView with news rows from list, plus one loading footer at the end while hasMore
 * is true. getItemCount adds the footer slot and getItemViewType marks that last slot.
 * onCreateViewHolder then inflates the matching layout for each type. onBindViewHolder fills only
 * news rows, and ItemViewHolder sends row and category taps to the ItemListener given to the
 * constructor.
 */
package cn.lanvavik.adatafintech.ui.main.finance

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.util.TimeUtils

import com.squareup.picasso.Picasso

import java.util.ArrayList

import kotlin.collections.arrayListOf

import kotlinx.android.synthetic.main.item_finance_headlines_news_artical.view.*

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class NewsAdapter(
        private val listener: ItemListener,
        val list: ArrayList<News> = arrayListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {

    /**
     * With 10 news and hasMore true, getItemCount reports 11 slots, and slot 10 becomes the
     * footer.
     */
    override var hasMore: Boolean = false

    private var inflate: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        parent?.let {
            // The inflater is taken from the first non-null parent and reused afterwards; if none
            // can be obtained, no holder is created.
            inflate = inflate ?: parent.context.layoutInflater ?: return null
            return if (viewType == TYPE_ITEM) {
                ItemViewHolder(inflate!!.inflate(R.layout.item_finance_headlines_news_artical, parent, false))
            } else {
                LoadingMoreViewHolder(inflate!!.inflate(R.layout.view_footer_loadingmore, parent, false))
            }
        }
        // Reached only when parent is null.
        return null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                // Footer holders match no branch, so list is never indexed at the footer position,
                // which equals list.size.
                holder.setData(list[position], listener)
            }
        }
    }

    override fun getItemCount(): Int = list.size + when (hasMore) {
        true -> 1
        false -> 0
    }

    override fun getItemViewType(position: Int): Int {
        // With hasMore and 3 news, itemCount is 4, so position 3 is the footer; without hasMore
        // every position is a news row.
        return when (hasMore && position == itemCount - 1) {
            false -> TYPE_ITEM
            true -> TYPE_LOADING_MORE
        }
    }

    internal class ItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun setData(data: News, listener: ItemListener) {
            Picasso.with(itemView.ivImage.context)
                    .load(data.image)
                    .centerCrop().fit()
                    .placeholder(R.drawable.ic_bg_default)
                    .error(R.drawable.ic_bg_default)
                    .into(itemView.ivImage)
            itemView.tvTitle.text = data.title
            val tagDrawable = itemView.context.resources.getDrawable(R.drawable.ic_tap_blue)

            itemView.tvCategory.text = data.newsCategoryName
            itemView.tvCategory.textColor = itemView.tvCategory.resources.getColor(R.color.blue)
            itemView.tvCategory.setCompoundDrawablesWithIntrinsicBounds(tagDrawable, null, null, null)

            // The relative time is always shown; the author name is appended after a separator
            // only when it is non-null and non-empty. createTime is scaled by 1000 to match the
            // millisecond current time.
            if (data.authName != null) {
                if (data.authName?.isNotEmpty() == true) {
                    itemView.tvAuthor.text = "${TimeUtils.formatNewsTime(System.currentTimeMillis(), data.createTime * 1000L)}  |  ${data.authName}"
                } else {
                    itemView.tvAuthor.text = "${TimeUtils.formatNewsTime(System.currentTimeMillis(), data.createTime * 1000L)}"
                }
            } else {
                itemView.tvAuthor.text = "${TimeUtils.formatNewsTime(System.currentTimeMillis(), data.createTime * 1000L)}"
            }

            // Video entries show the player overlay and send category taps to the video callback.
            // Every other type hides the overlay and uses the news callback. Both branches set the
            // visibility because recycled holders keep the previous row's state.
            when (data.type) {
                News.Companion.NewsType.video -> {
                    itemView.layoutPlayer.visibility = View.VISIBLE

                    itemView.tvCategory.onClick {
                        listener.onClickItemVideoCategory(Category(data.newsCategoryId, data.newsCategoryName))
                    }
                }
                else -> {
                    itemView.layoutPlayer.visibility = View.GONE

                    itemView.tvCategory.onClick {
                        listener.onClickItemNewsCategory(Category(data.newsCategoryId, data.newsCategoryName))
                    }
                }
            }

            // A tap anywhere on the row reports the whole News entry.
            view.onClick { listener.onClickItem(data) }
        }
    }

    private inner class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun setData(data: News) {

        }
    }

    /**
     * Receives row taps and category-label taps, with category taps split by news or video type.
     */
    interface ItemListener {
        fun onClickItem(data: News)
        fun onClickItemNewsCategory(category: Category)
        fun onClickItemVideoCategory(category: Category)
    }

    companion object {
        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder.
         */
        private const val TYPE_ITEM = 0
        private const val TYPE_LOADING_MORE = 1
    }
}
