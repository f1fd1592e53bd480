/*
 * Shows a list of table rows as a vertically scrolling table: position 0 is a header, each row
 * follows at its index plus one, and a loading footer comes last while hasMore is set. Each
 * LIST-type row holds its own horizontal nested RecyclerView of cells, and every such nested list
 * is kept in recyclerViews. The scroll listener added by hookRecyclerView adds each horizontal dx
 * to the shared scrollX and repeats it on every row that is already aligned. A newly bound row
 * catches up by scrolling by scrollX once after layout, and its tag then marks it as aligned.
 * onAttachedToRecyclerView must run before any holder is created, because it sets the context, the
 * inflater and the drawables.
 */
package cn.lanvavik.adatafintech.widget.table

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.ui.gotoCompanyWebViewer
import cn.lanvavik.adatafintech.util.LoadingMore
import java.util.Collections
import java.util.WeakHashMap
import kotlin.properties.Delegates
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * selectable picks the row layout that has a check box and widens the left header from 100 to 130
 * dip. list is kept as given, so changes made to it by the caller show up here.
 */
class StockTableAdapter(private val list: ArrayList<TableRowVO>, private val selectable: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {

    /**
     * The default handler opens the company viewer only when the row has a stock with a non-null
     * company_id; a missing name or code becomes an empty string. It reads context, so it works
     * only after attach.
     */
    var onStockClickListener: ((row: TableRowVO) -> Unit)? = { vo ->
        val stock = vo.stock
        if (stock != null && stock.company_id != null) {
            gotoCompanyWebViewer(context, "数据一览", Company(stock.company_id!!, stock.name ?: "", "", stock.company_code ?: "", Category("", "")))
        }
    }
    var onStockCheckStateChangeListener: ((row: TableRowVO) -> Unit)? = null
    var onBtnItemClickListener: ((row: TableRowVO) -> Unit)? = null
    /**
     * When true, getItemCount grows by one and the last position becomes the loading footer.
     */
    override var hasMore: Boolean = false
    /**
     * These notNull delegates throw if they are read before onAttachedToRecyclerView assigns them.
     */
    var context: Context by Delegates.notNull()
    var layoutInflater: LayoutInflater by Delegates.notNull()
    var rowUp: Drawable by Delegates.notNull()
    var rowDown: Drawable by Delegates.notNull()
    // Weakly held, so a row that the pool discards leaves this set once collected.
    val recyclerViews: MutableSet<RecyclerView> = Collections.newSetFromMap(WeakHashMap())
    /**
     * Running sum of the horizontal dx from the hooked list, which is the offset every row has to
     * match; resetRecyclerViewsPosition sets it back to 0.
     */
    var scrollX: Int = 0
    /**
     * Holds a list hooked before attach, so that onAttachedToRecyclerView can pass it on to the
     * table.
     */
    var listenerRecyclerView: RecyclerView? = null
    var tableRecyclerView: TableRecyclerView? = null

    companion object {
        private val TYPE_HEADER = 0
        private val TYPE_ITEM = 1
        private val TYPE_ITEM_BTN = 2
        private val TYPE_LOADING_MORE = 3
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        // The !! here and the cast below mean this adapter only works when attached to a
        // TableRecyclerView; any other RecyclerView makes the cast throw.
        context = recyclerView!!.context
        layoutInflater = context.layoutInflater
        rowUp = ContextCompat.getDrawable(context, R.drawable.ic_row_up)
        rowDown = ContextCompat.getDrawable(context, R.drawable.ic_row_down)
        rowUp.setBounds(0, 0, rowUp.intrinsicWidth, rowUp.intrinsicHeight)
        rowDown.setBounds(0, 0, rowDown.intrinsicWidth, rowDown.intrinsicHeight)
        val width = if (selectable) context.dip(130) else context.dip(100)
        tableRecyclerView = recyclerView as TableRecyclerView
        tableRecyclerView!!.leftHeaderWidth = width
        // This may pass null when hookRecyclerView has not been called yet.
        tableRecyclerView!!.setListenerRecyclerView(listenerRecyclerView)
        // Raises the pool size for row holders to 13, so more rows with nested lists are reused
        // instead of inflated again.
        tableRecyclerView!!.recycledViewPool.setMaxRecycledViews(TYPE_ITEM, 13)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? = with(layoutInflater) {
        when (viewType) {
            TYPE_HEADER -> {
                HeaderViewHolder(inflate(R.layout.item_data_common_table_row_header_holder, parent, false))
            }
            TYPE_ITEM -> {
                val id = when (selectable) {
                    true -> R.layout.item_data_common_table_row2
                    else -> R.layout.item_data_common_table_row
                }
                val view = inflate(id, parent, false)
                val recyclerView: RecyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
                // Every live row's nested list is kept so horizontal scrolling can be mirrored onto
                // all of them.
                recyclerViews.add(recyclerView)
                // tag marks whether the row has already been scrolled to the shared horizontal offset
                recyclerView.tag = false
                ItemViewHolder(view).apply { this.recyclerView = recyclerView }
            }
            TYPE_ITEM_BTN -> {
                BtnItemViewHolder(inflate(R.layout.item_data_common_table_row3, parent, false))
            }
            TYPE_LOADING_MORE -> {
                LoadingMoreViewHolder(inflate(R.layout.view_footer_loadingmore, parent, false))
            }
            else -> throw UnsupportedOperationException()
        }
    }

    /**
     * For example, 20 rows with hasMore gives 22 items: the header at 0, rows at 1 to 20, and the
     * footer at 21.
     */
    override fun getItemCount(): Int = list.size + 1 + when (hasMore) {
        true -> 1
        false -> 0
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The footer is checked first so that the last position never reads list; rows use
            // position - 1 because the header takes position 0.
            this.hasMore == true && (position) == itemCount - 1 -> TYPE_LOADING_MORE
            position == 0 -> TYPE_HEADER
            (list[position - 1].type == TableRowVO.LIST) -> TYPE_ITEM
            else -> TYPE_ITEM_BTN
        }
    }

    /**
     * Header and footer holders are not bound; only row holders read list, at position - 1.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            val vo = list[position - 1]
            holder.bind(vo)
        } else if (holder is BtnItemViewHolder) {
            val vo = list[position - 1]
            holder.bind(vo)
        }
    }

    fun getSelectable(): Boolean {
        return this.selectable
    }

    private inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(row: TableRowVO) {

        }
    }

    private inner class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(row: TableRowVO) {

        }
    }

    /**
     * Scrolls the hooked list and every nested list back to the start, and clears each tag so the
     * next bind applies scrollX again.
     */
    fun resetRecyclerViewsPosition() {
        listenerRecyclerView?.scrollToPosition(0)
        scrollX = 0
        recyclerViews.forEach {
            it.scrollToPosition(0)
            it.tag = false
        }
    }

    inner class BtnItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(row: TableRowVO) {
            itemView.findViewById<TextView>(R.id.title).text = row.title
            itemView.findViewById<TextView>(R.id.stockNumber).text = row.stockNumber
            // The listeners are set again on each bind so that a reused holder reports its current
            // row.
            itemView.findViewById<TextView>(R.id.btn).onClick {
                onBtnItemClickListener?.invoke(row)
            }
            itemView.findViewById<LinearLayout>(R.id.stockHeader).onClick {
                onStockClickListener?.invoke(row)
            }
        }
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        lateinit var recyclerView: RecyclerView
        lateinit var stockBtn: View
        val cells = ArrayList<String>()
        var cellAdapter: StockTableCellAdapter by Delegates.notNull()

        /**
         * stockBtn is taken from whichever layout selectable chose, and its click goes to
         * onStockClickListener.
         */
        fun bind(row: TableRowVO) {
            if (selectable) {
                itemView.findViewById<TextView>(R.id.titleTV2).text = row.title
                itemView.findViewById<TextView>(R.id.stockNumberTV2).text = row.stockNumber
                stockBtn = itemView.findViewById<LinearLayout>(R.id.stock2)
                itemView.findViewById<ImageView>(R.id.checkBox).apply {
                    isSelected = row.selected
                }
                itemView.findViewById<ImageView>(R.id.checkBox).onClick {
                    // The selection is flipped on the row object, so it survives recycling, and
                    // the listener runs only after the check box shows the new state.
                    row.selected = !row.selected
                    itemView.findViewById<ImageView>(R.id.checkBox).apply {
                        isSelected = row.selected
                    }
                    onStockCheckStateChangeListener?.invoke(row)
                }
            } else {
                itemView.findViewById<TextView>(R.id.titleTV).text = row.title
                itemView.findViewById<TextView>(R.id.stockNumberTV).text = row.stockNumber
                stockBtn = itemView.findViewById<LinearLayout>(R.id.stock1)
            }
            stockBtn.onClick {
                onStockClickListener?.invoke(row)
            }
            // On a holder's first bind this creates the layout manager and a cell adapter over the
            // holder's own cells list. Later binds refill that same list and notify, so the
            // adapter instance stays the same.
            if (recyclerView.layoutManager == null) {
                recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                cells.addAll(row.cells)
                cellAdapter = StockTableCellAdapter(cells, false)
                recyclerView.adapter = cellAdapter
            } else {
                cells.clear()
                cells.addAll(row.cells)
                cellAdapter.notifyDataSetChanged()
            }
            // post waits for layout so that scrollBy can move the row. For example, with scrollX
            // at 240 a new row is scrolled by 240 and then tagged true, and from then on the
            // hooked listener repeats each dx on it.
            if (!(recyclerView.tag as Boolean)) {
                recyclerView.post {
                    recyclerView.scrollBy(scrollX, 0)
                    recyclerView.tag = true
                }
            }
        }
    }

    fun hookRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Rows whose tag is still false are skipped, because their pending post will apply the
            // whole of scrollX, this dx included.
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                scrollX += dx
                recyclerViews.forEach {
                    if (it.tag as Boolean) {
                        it.scrollBy(dx, 0)
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        // Before attach the list is stored for onAttachedToRecyclerView; after attach it is handed
        // to the table right away.
        if (tableRecyclerView == null) {
            listenerRecyclerView = recyclerView
        } else {
            tableRecyclerView?.setListenerRecyclerView(recyclerView)
        }
    }
}
