/*
 * Shows a flat list of search results in a RecyclerView, where each SearchResultVO's type picks
 * one of four row layouts: article, company, person or section header. getItemViewType passes the
 * row's type to onCreateViewHolder, which inflates the matching layout. onBindViewHolder then
 * picks the fill logic by holder class. Clicks go out through the optional onItemClick and
 * onShowAllClick callbacks, which the hosting screen assigns. The context used for inflating is
 * captured when the adapter is attached.
 */
package cn.lanvavik.adatafintech.ui.search

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.widget.AvatarImageView
import com.squareup.picasso.Picasso
import kotlin.properties.Delegates
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class SearchResultAdapter(val list: ArrayList<SearchResultVO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Delegates.notNull throws IllegalStateException if this is read before
     * onAttachedToRecyclerView sets it, so onCreateViewHolder relies on the adapter being attached
     * first.
     */
    var context: Context by Delegates.notNull()
    /**
     * Both callbacks may stay null; clicks are then dropped by the safe-call invoke.
     */
    var onItemClick: ((SearchResultVO) -> Unit)? = null
    var onShowAllClick: ((SearchResultVO) -> Unit)? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView!!.context
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        val inflater = context.layoutInflater

        // viewType is the row's type from getItemViewType; any value outside these four constants
        // throws UnsupportedOperationException.
        return when (viewType) {
            SearchResultVO.ITEM_ARTICLE -> ArticleItemViewHolder(inflater.inflate(R.layout.item_search_result_article, parent, false))
            SearchResultVO.ITEM_COMPANY -> CompanyItemViewHolder(inflater.inflate(R.layout.item_search_result_company, parent, false))
            SearchResultVO.ITEM_PEOPLE -> PeopleItemViewHolder(inflater.inflate(R.layout.item_search_result_people, parent, false))
            SearchResultVO.SECTION -> SectionViewHolder(inflater.inflate(R.layout.item_search_section, parent, false))
            else -> throw UnsupportedOperationException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val row = list[position]
        // Dispatch is by holder class, not by viewType; a holder of any other class is left
        // unbound.
        when (holder) {
            is ArticleItemViewHolder -> holder.bind(row)
            is CompanyItemViewHolder -> holder.bind(row)
            is PeopleItemViewHolder -> holder.bind(row)
            is SectionViewHolder -> holder.bind(row)
        }
    }

    override fun getItemCount(): Int = list.size

    /**
     * An empty url shows the local drawable and Picasso is not called. For example, a person row
     * with coverUrl "" gets ic_bg_man. Otherwise fit() scales the image to the ImageView's
     * measured size and centerCrop fills that area.
     */
    private fun loadCover(view: ImageView, url: String, defaultRes: Int) {
        if (url == "") {
            view.setImageResource(defaultRes)
        } else {
            Picasso.with(view.context)
                    .load(url)
                    .centerCrop()
                    .fit()
                    .into(view)
        }
    }

    override fun getItemViewType(position: Int): Int = list[position].type

    inner class ArticleItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(row: SearchResultVO) {
            itemView.findViewById<TextView>(R.id.title).text = row.title
            itemView.findViewById<TextView>(R.id.subtitle).text = row.subtitle

            loadCover(itemView.findViewById<ImageView>(R.id.cover), row.coverUrl, R.drawable.ic_bg_default)

            // The listener is set again on every bind, so a recycled holder always reports the row
            // it now shows.
            itemView.onClick { onItemClick?.invoke(row) }

            // Both branches set visibility because holders are recycled and would otherwise keep
            // the previous row's state. INVISIBLE keeps the icon's space, so the layout does not
            // shift.
            if (row.isVideo) {
                itemView.findViewById<ImageView>(R.id.icVideo).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.icVideo).visibility = View.INVISIBLE
            }

        }
    }

    inner class CompanyItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(row: SearchResultVO) {
            itemView.findViewById<TextView>(R.id.companyTitle).text = row.title
            itemView.onClick {
                onItemClick?.invoke(row)
            }
        }
    }

    inner class PeopleItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(row: SearchResultVO) {
            itemView.findViewById<TextView>(R.id.nameTV).text = row.title
            itemView.findViewById<TextView>(R.id.describeTV).text = row.subtitle
            loadCover(itemView.findViewById<AvatarImageView>(R.id.avatarIV), row.coverUrl, R.drawable.ic_bg_man)
            // For person rows the row's canShowAll value is what gets passed to setIsAuth.
            itemView.findViewById<AvatarImageView>(R.id.avatarIV).setIsAuth(row.canShowAll)

            itemView.onClick {
                onItemClick?.invoke(row)
            }
        }
    }

    inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(row: SearchResultVO) {
            itemView.findViewById<TextView>(R.id.sectionTitle).text = row.title

            // When no show-all applies, the button is made INVISIBLE rather than GONE, so the
            // header keeps the same height. Its click listener is only attached in the visible
            // case.
            if (row.canShowAll) {
                itemView.findViewById<TextView>(R.id.showAllBtn).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.showAllBtn).onClick { onShowAllClick?.invoke(row) }
            } else {
                itemView.findViewById<TextView>(R.id.showAllBtn).visibility = View.INVISIBLE
            }
        }
    }

}
