/*
 * Drives the search suggestion list. It shows an optional first row of hot words, then one row per
 * histList entry, then a clear row only when histList is non-empty. When hot words exist,
 * positions are shifted by one, and both getItemViewType and onBindViewHolder apply the same
 * shift. Hot words arrive in pages: a page is requested from SearchPresenter.getKeywords, and the
 * answer comes back through onKeywordsDone, which replaces the words and refreshes the list.
 * Clicks go to the callbacks set with the setOn methods; nothing fires while a callback is unset.
 */
package cn.lanvavik.adatafintech.ui.search

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * Hot words on top, then the history rows and, when there is history, a clear button.
 */
class HistoryAdapter(val histList: ArrayList<String>, val presenter: SearchPresenter) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_HOT = 0
        const val TYPE_ITEM = 1
        const val TYPE_CLEAR = 2
        const val WORDS_PER_ROW = 3
    }

    val hotWords = arrayListOf<String>()
    /**
     * The page last requested. The refresh button increments it, and onKeywordsDone resets it to 1
     * when a later page comes back empty.
     */
    var hotPage = 1

    private var itemClick: ((String) -> Unit)? = null
    private var clearHistoryClick: (() -> Unit)? = null
    private var hotWordClick: ((String) -> Unit)? = null

    fun setOnItemClick(l: (String) -> Unit) {
        itemClick = l
    }

    fun setOnClearHistoryClick(l: () -> Unit) {
        clearHistoryClick = l
    }

    fun setOnHotWordClick(l: (String) -> Unit) {
        hotWordClick = l
    }

    /**
     * An empty later page starts the hot words over from page 1.
     */
    fun onKeywordsDone(words: List<String>) {
        // An empty page after the first means the pages ran out, so page 1 is requested again and
        // the current words stay until it arrives. An empty page 1 clears the words and removes
        // the hot row.
        if (words.isEmpty() && hotPage > 1) {
            hotPage = 1
            presenter.getKeywords(hotPage)
            return
        }
        hotWords.clear()
        hotWords.addAll(words)
        notifyDataSetChanged()
    }

    private fun hasHot() = hotWords.isNotEmpty()

    override fun getItemCount(): Int {
        val hot = if (hasHot()) 1 else 0
        val clear = if (histList.isNotEmpty()) 1 else 0
        // With hot words and 2 history entries this gives 1 + 2 + 1 = 4 rows. With no hot words
        // and no history it gives 0.
        return hot + histList.size + clear
    }

    override fun getItemViewType(position: Int): Int {
        // With hot words, position 0 maps to p = -1, the hot row. Position 3 with 2 history
        // entries gives p = 2, which is past the history, so it is the clear row.
        val p = if (hasHot()) position - 1 else position
        return when {
            p < 0 -> TYPE_HOT
            p < histList.size -> TYPE_ITEM
            else -> TYPE_CLEAR
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return with(parent!!.context.layoutInflater) {
            when (viewType) {
                TYPE_HOT -> HotViewHolder(inflate(R.layout.item_search_hotwords, parent, false))
                TYPE_ITEM -> ItemViewHolder(inflate(R.layout.item_search_history, parent, false))
                TYPE_CLEAR -> ClearViewHolder(inflate(R.layout.item_search_history_clear, parent, false))
                else -> throw UnsupportedOperationException()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val p = if (hasHot()) position - 1 else position
        when (holder) {
            is HotViewHolder -> holder.bind()
            is ItemViewHolder -> holder.bind(histList[p])
            is ClearViewHolder -> holder.bind()
        }
    }

    inner class HotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            val layout = itemView.findViewById<LinearLayout>(R.id.hotWordsLayout)
            // The rows are rebuilt on every bind, so views from an earlier page or a recycled
            // holder are removed first.
            layout.removeAllViews()
            // Words are split WORDS_PER_ROW to a row, so 7 words give rows of 3, 3 and 1.
            hotWords.chunked(WORDS_PER_ROW).forEach { words ->
                val row = LinearLayout(itemView.context)
                row.orientation = LinearLayout.HORIZONTAL
                words.forEach { word ->
                    val tv = itemView.context.layoutInflater.inflate(R.layout.item_search_hotword, row, false) as TextView
                    tv.text = word
                    tv.onClick { hotWordClick?.invoke(word) }
                    row.addView(tv)
                }
                // Short last rows keep the word width of full rows.
                (words.size until WORDS_PER_ROW).forEach {
                    // INVISIBLE rather than GONE, so each placeholder still takes its share of the
                    // row.
                    val tv = itemView.context.layoutInflater.inflate(R.layout.item_search_hotword, row, false)
                    tv.visibility = View.INVISIBLE
                    row.addView(tv)
                }
                layout.addView(row)
            }

            itemView.findViewById<TextView>(R.id.refreshHotBtn).onClick {
                // The incremented page is requested, and its words come back through
                // onKeywordsDone.
                hotPage++
                presenter.getKeywords(hotPage)
            }
        }
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(word: String) {
            itemView.findViewById<TextView>(R.id.historyText).text = word
            itemView.onClick { itemClick?.invoke(word) }
        }
    }

    inner class ClearViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            itemView.onClick { clearHistoryClick?.invoke() }
        }
    }
}
