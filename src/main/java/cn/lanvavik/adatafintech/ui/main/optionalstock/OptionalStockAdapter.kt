/*
 * Builds the rows of a stock watchlist: one row per StockVO, plus an add row while not editing, or
 * an empty-state row when the list is empty. getItemCount and getItemViewType together decide
 * which kind of row sits at each position. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it from the list. The inEdit flag switches every stock row to its edit
 * layout and removes the add row, but setting it does not refresh the list by itself. Clicks go
 * out through the three nullable listener properties, so nothing fires until a caller sets them.
 */
package cn.lanvavik.adatafintech.ui.main.optionalstock

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import org.jetbrains.anko.layoutInflater

/**
 * 自选股 RecyclerView 适配器
 */
class OptionalStockAdapter(val list: List<StockVO>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * value makes onCreateViewHolder throw.
     */
    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_ADD = 1
        const val TYPE_EMPTY = 2
        const val TYPE_ITEM_IN_EDIT = 3
    }

    /**
     * 是否处于编辑模式
     */
    var inEdit: Boolean = false

    /**
     * 点击“+”的事件
     */
    var onAddClickListener: (() -> Unit)? = null

    /**
     * 点击删除按钮的事件
     */
    var onItemDeleteBtnClickListener: ((StockVO) -> Unit)? = null

    /**
     * 点击单个Item的事件
     */
    var onItemClickListener: ((StockVO) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return with(parent!!.context!!) {
            when (viewType) {
                TYPE_ITEM -> ItemViewHolder(layoutInflater.inflate(
                        R.layout.item_optionalstock_normal, parent, false))
                TYPE_ITEM_IN_EDIT -> ItemInEditViewHolder(layoutInflater.inflate(
                        R.layout.item_optionalstock_in_edit, parent, false))
                TYPE_ADD -> AddViewHolder(layoutInflater.inflate(
                        R.layout.item_optionalstock_add, parent, false))
                TYPE_EMPTY -> EmptyViewHolder(layoutInflater.inflate(
                        R.layout.item_optionalstock_empty, parent, false))
                else -> throw UnsupportedOperationException()
            }
        }
    }

    /**
     * Only the two stock holders read the list, and getItemViewType gives them only positions
     * below list.size, so the index is in range. The empty row has nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when (holder) {
            is ItemViewHolder -> holder.bind(list[position])
            is AddViewHolder -> holder.bind()
            is ItemInEditViewHolder -> holder.bind(list[position])
        }
    }

    override fun getItemCount(): Int {
        // One extra slot for the add row, none while editing.
        var size = if (inEdit) 0 else 1
        // Example: three stocks give 4 rows, or 3 while editing; an empty list gives 2 rows
        // (empty, add), or 1 while editing.
        return if (list.size == 0) size + 1 else list.size + size
    }

    override fun getItemViewType(position: Int): Int {
        return with(position) {
            when {
                // With no stocks, position 0 is the empty row, and position 1 is the add row,
                // which exists only when not editing.
                list.size == 0 -> {
                    if (position == 0) TYPE_EMPTY else TYPE_ADD
                }
                // The add row comes right after the last stock, e.g. at position 3 for three
                // stocks.
                position == list.size && !inEdit -> TYPE_ADD
                inEdit -> TYPE_ITEM_IN_EDIT
                else -> TYPE_ITEM
            }
        }
    }

    /**
     * 新加“+”的ViewHolder
     */
    inner class AddViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The listener is read at click time, so one set after binding still takes effect.
         */
        fun bind() = with(itemView) {
            setOnClickListener{ onAddClickListener?.invoke() }
        }
    }

    /**
     * 普通状态的ViewHolder
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(vo: StockVO): Unit = with(itemView) {
            findViewById<TextView>(R.id.name).text = vo.name
            // An empty code is shown as a fixed label instead.
            findViewById<TextView>(R.id.code).text = if (vo.code != "") vo.code else "未挂牌"
            findViewById<TextView>(R.id.price).text = vo.nowPrice
            findViewById<TextView>(R.id.zdf).text = vo.zdf

            // A leading "+" gives red and a leading "-" gives green; a bare "-" or any other text
            // falls through to grey. Each branch sets both colours, so a recycled row never keeps
            // the previous stock's colour.
            if (vo.zdf.startsWith("+")) {
                findViewById<TextView>(R.id.zdf).setBackgroundColor(0xFFD64B30.toInt())
                findViewById<TextView>(R.id.price).setTextColor(0xFFD64B30.toInt())

            } else if (vo.zdf.startsWith("-") && vo.zdf.length != 1) {
                findViewById<TextView>(R.id.zdf).setBackgroundColor(0xFF558D60.toInt())
                findViewById<TextView>(R.id.price).setTextColor(0xFF558D60.toInt())

            } else {
                findViewById<TextView>(R.id.zdf).setBackgroundColor(0xFF656565.toInt())
                findViewById<TextView>(R.id.price).setTextColor(0xFF656565.toInt())

            }

            // Set on every bind because a recycled holder must report the stock it now shows, not
            // the one it showed before.
            setOnClickListener {
                onItemClickListener?.invoke(vo)
            }
        }

    }

    /**
     * 编辑状态的ViewHolder
     */
    inner class ItemInEditViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Only the delete icon gets a listener here; the row itself gets no item click listener in
         * edit mode.
         */
        fun bind(vo: StockVO): Unit = with(itemView) {
            findViewById<TextView>(R.id.nameInEdit).text = vo.name
            findViewById<TextView>(R.id.codeInEdit).text = vo.code
            findViewById<ImageView>(R.id.btnInEdit).setOnClickListener {
                onItemDeleteBtnClickListener?.invoke(vo)
            }
        }

    }

    /**
     * 空状态的ViewHolder
     */
    private inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

}
