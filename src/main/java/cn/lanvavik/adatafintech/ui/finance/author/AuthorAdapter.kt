/*
 * Drives a RecyclerView for an author's page: a tab row at position 0, one row per News article,
 * then a loading-more footer. getItemCount and getItemViewType work out the layout from the list
 * and hasMore, and onCreateViewHolder inflates the matching layout. Only article rows are given
 * data, and taps go out through the two callbacks.
 */
package cn.lanvavik.adatafintech.ui.finance.author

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

class AuthorAdapter(private var list: List<News>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {

    /**
     * These are read when a row is tapped, not when it is bound, so setting them later still
     * works.
     */
    var onItemClick: ((News) -> Unit)? = null
    var onClickCategory: ((News) -> Unit)? = null

    /**
     * Taken from the first parent seen in onCreateViewHolder, and null until then.
     */
    var context: Context? = null
    /**
     * Adds or removes the footer row through getItemCount.
     */
    override var hasMore = false

    /**
     * Example: three articles with hasMore give 5 rows with the footer at 4; without hasMore there
     * are 4 rows and no footer.
     */
    override fun getItemCount(): Int = list.size + if (hasMore) 2 else 1 // 如果有更多，footer不能省略

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> Type.TAB
            // The footer slot comes directly after the last article.
            1 + list.size -> Type.LOADMORE
            else -> Type.ARTICLE
        }
    }

    /**
     * A null parent returns null, and an unknown viewType throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? =
            parent?.run {
                if (this@AuthorAdapter.context == null) {
                    this@AuthorAdapter.context = parent.context
                }
                val inflater = parent.context.layoutInflater
                when (viewType) {
                    Type.TAB -> {
                        val view: View = inflater.inflate(R.layout.item_author_tab, parent, false)
                        TabViewHolder(view)
                    }
                    Type.ARTICLE -> {
                        val view = inflater.inflate(R.layout.item_author_news_article, parent, false)
                        ArticleViewHolder(view)
                    }
                    Type.LOADMORE -> {
                        val view = inflater.inflate(R.layout.view_footer_loadingmore, parent, false)
                        LoadingMoreViewHolder(view)
                    }
                    else -> {
                        throw UnsupportedOperationException()
                    }
                }
            }


    /**
     * Tab and footer rows carry no data; the -1 undoes the tab offset, so position 1 shows
     * list[0].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ArticleViewHolder) {
            holder.bind(list[position - 1])
        }
    }

    object Type {
        val TAB = 0
        val ARTICLE = 1
        val LOADMORE = 2
    }

    private class TabViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(article: News) {
            val contentIV = itemView.findViewById(R.id.contentIV) as ImageView
            // The image is requested at 400 by 240.
            ImageUtils.getImage(contentIV, article.image, 400, 240)
            (itemView.findViewById(R.id.titleTV) as TextView).text = article.title

            //设置分类按钮
            val newsCategoryName = article.newsCategoryName
            // A null or empty category name shows a fixed placeholder label.
            if (newsCategoryName.isNullOrEmpty()) {
                (itemView.findViewById(R.id.categoryBtn) as BoundTextView).text = "暂无分类"
            } else {
                (itemView.findViewById(R.id.categoryBtn) as BoundTextView).text = article.newsCategoryName
            }

            (itemView.findViewById(R.id.timeTV) as TextView).text = TimeUtils.formatNewsTime(System.currentTimeMillis(), article.createTime * 1000) + " | " + article.authName

            // Listeners are set again on each bind, so a recycled row reports the article it now
            // shows; createTime above is multiplied by 1000 to match the millisecond clock it is
            // compared with.
            itemView.onClick { onItemClick?.invoke(article) }
            (itemView.findViewById(R.id.categoryBtn) as BoundTextView).onClick { onClickCategory?.invoke(article) }
        }

    }

    private class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
