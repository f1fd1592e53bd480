/*
 * Shows a list of News items as article rows in a RecyclerView and, while hasMore is set, adds one
 * loading footer row after them. getItemCount and getItemViewType both depend on hasMore and
 * list.size, so the footer sits at position list.size, and onCreateViewHolder picks its layout by
 * that view type. Each article row fills in its image, title, category and time. Taps on the row
 * or on its category button go to the onItemClick and onClickCategory callbacks, which callers
 * assign beforehand.
 */
package cn.lanvavik.adatafintech.ui.finance.detail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.util.TimeUtils
import cn.lanvavik.adatafintech.widget.textview.BoundTextView

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class ArticleAdapter(private val list: List<News>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {

    /**
     * Nullable, so taps on rows bound before a listener is assigned are ignored.
     */
    var onItemClick : ((News) -> Unit)? = null
    var onClickCategory : ((News) -> Unit)? = null
    /**
     * JvmName gives these setters JVM names that don't clash with the generated property setters
     * for onItemClick and onClickCategory, which have the same name and parameter type.
     */
    @JvmName("onItemClickTo") fun setOnItemClick(l: (News) -> Unit) { onItemClick = l }
    @JvmName("onClickCategoryTo") fun setOnClickCategory(l: (News) -> Unit) { onClickCategory = l }

    /**
     * Toggling this adds or removes the footer row, because both getItemCount and getItemViewType
     * read it.
     */
    override var hasMore: Boolean = false

    object Type {
        val TYPE_ITEM = 1
        val TYPE_LOADMORE = 2
    }

    /**
     * Taken from the first parent seen in onCreateViewHolder and null until then.
     */
    var context: Context? = null

    /**
     * Example: with 10 items and hasMore true, position 10 is the footer and positions 0–9 are
     * articles; with hasMore false, every position is an article.
     */
    override fun getItemViewType(position: Int): Int {
        return if (hasMore && position == list.size) Type.TYPE_LOADMORE else Type.TYPE_ITEM
    }

    // One extra row for the loading footer while more items can be fetched
    override fun getItemCount(): Int  = list.size + when (hasMore) {
        false -> 0
        true -> 1
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        if (parent == null) return null
        if (context == null) context = parent.context

        val inflater = parent.context.layoutInflater
        return when(viewType) {
            Type.TYPE_ITEM -> ArticleViewHolder(inflater.inflate(R.layout.item_author_news_article, parent, false))
            Type.TYPE_LOADMORE -> LoadingMoreViewHolder(inflater.inflate(R.layout.view_footer_loadingmore, parent, false))
            else -> throw UnsupportedOperationException()
        }
    }

    /**
     * Footer holders match no branch, so list[position] is only read for article rows, where
     * position is below list.size.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when(holder) {
            is ArticleViewHolder -> holder.bind(list[position])
        }
    }

    inner class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(article: News) {
            ImageUtils.getImage(itemView.findViewById(R.id.contentIV) as ImageView, article.image, 400, 240)
            (itemView.findViewById(R.id.titleTV) as TextView).text = article.title
            // A null or empty category name shows a fixed placeholder label instead.
            if(article.newsCategoryName == null || article.newsCategoryName!!.isEmpty()){
                (itemView.findViewById(R.id.categoryBtn) as BoundTextView).text = "暂无分类"
            }else{
                (itemView.findViewById(R.id.categoryBtn) as BoundTextView).text = "${article.newsCategoryName}"
            }
            (itemView.findViewById(R.id.timeTV) as TextView).text = TimeUtils.formatNewsTime(System.currentTimeMillis(),article.createTime*1000) + " | ${article.authName}"

            // Listeners are set again on every bind, so a recycled view reports the article it
            // currently shows.
            itemView.onClick {
                onItemClick?.invoke(article)
            }

            (itemView.findViewById(R.id.categoryBtn) as BoundTextView).onClick {
                onClickCategory?.invoke(article)
            }

        }
    }

    /**
     * Holds the footer layout only; nothing is bound to it.
     */
    private inner class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
