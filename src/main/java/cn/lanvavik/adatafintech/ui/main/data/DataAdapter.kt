/*
 * Feeds a RecyclerView from a mutable list of RowVO rows, and the row's type picks the holder: an
 * index header, collapsible section headers, tables, stock lists, boards, custom links or a bottom
 * row. onAttachedToRecyclerView must run first, because it fills the context, inflater and arrow
 * drawables that the holders read later. Section headers edit the shared list in place, inserting
 * or removing the child row kept in their data and notifying the adapter, so the positions of
 * later rows shift. Rows with null data show a loading state until their data is filled in and the
 * row is rebound. Clicks go out through nullable callback fields that the host sets.
 */
package cn.lanvavik.adatafintech.ui.main.data

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.DataHome
import cn.lanvavik.adatafintech.data.dto.Stock
import cn.lanvavik.adatafintech.util.colorZDF

import com.pnikosis.materialishprogress.ProgressWheel

import kotlin.properties.Delegates

import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * The list is held by reference and SectionViewHolder mutates it, so a caller that also edits it
 * must notify this adapter to keep positions in step.
 */
class DataAdapter(val list: ArrayList<RowVO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks for the two buttons in the index header. They are read at click time, so they may
     * be assigned after binding, and a null one makes the click do nothing.
     */
    var onSBZS_Click: (() -> Unit)? = null
    var onSBCZ_Click: (() -> Unit)? = null
    /**
     * Called with the section row after the section has inserted its child row.
     */
    var onSectionOpenedListener: ((RowVO) -> Unit)? = null
    /**
     * Called with the section row when the subtitle of an expanded section is tapped.
     */
    var onSectionTextClickListener: ((RowVO) -> Unit)? = null
    /**
     * Receives the cell from the first row of a table's cells that matches the tapped stock slot.
     */
    var onTableItemClickListener: ((TableCellVO) -> Unit)? = null
    var onCustomItemClick: (() -> Unit)? = null

    /**
     * Set in onAttachedToRecyclerView. Delegates.notNull throws IllegalStateException if any of
     * these four is read before that.
     */
    var context: Context by Delegates.notNull()
    var layoutInflater: LayoutInflater by Delegates.notNull()
    var rowUp: Drawable by Delegates.notNull()
    var rowDown: Drawable by Delegates.notNull()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        this.context = recyclerView!!.context
        this.layoutInflater = context.layoutInflater

        // Bounds are set to the intrinsic size because an ImageSpan draws its Drawable within its
        // bounds, which would otherwise be empty.
        fun initDrawable(id: Int): Drawable {
            val drawable = ContextCompat.getDrawable(this.context, id)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            return drawable
        }
        this.rowUp = initDrawable(R.drawable.ic_row_up)
        this.rowDown = initDrawable(R.drawable.ic_row_down)
    }

    /**
     * Any unmatched type, including an unknown value, falls through to the table layout. Inflating
     * against parent with attachToRoot false gives each item RecyclerView.LayoutParams, which the
     * bind methods cast and resize.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

        val inflater = this.layoutInflater

        return if (viewType == RowVO.INDEX) {
            IndexViewHolder(inflater.inflate(R.layout.item_data_home_neeq_index, parent, false))
        } else if (viewType == RowVO.SECTION) {
            SectionViewHolder(inflater.inflate(R.layout.item_data_home_section, parent, false))
        } else if (viewType == RowVO.LIST) {
            ListViewHolder(inflater.inflate(R.layout.item_data_home_list, parent, false))
        } else if (viewType == RowVO.BOARD) {
            BoardViewHolder(inflater.inflate(R.layout.item_data_home_board, parent, false))
        } else if (viewType == RowVO.CUSTOM) {
            CustomViewHolder(inflater.inflate(R.layout.item_data_home_custom, parent, false))
        } else if (viewType == RowVO.BOTTOM) {
            BottomViewHolder(inflater.inflate(R.layout.item_data_home_bottom, parent, false))
        } else {
            TableViewHolder(inflater.inflate(R.layout.item_data_home_table, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return this.list.size
    }

    /**
     * The row's type doubles as the view type, so rows of the same type share recycled holders.
     */
    override fun getItemViewType(position: Int): Int {
        return this.list[position].type
    }

    /**
     * Table, list and board holders also need the position to decide their bottom margin.
     * BottomViewHolder has no branch and stays as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is IndexViewHolder -> {
                val vo = this.list[position]
                holder.bind(vo)
            }
            is SectionViewHolder -> {
                val vo = this.list[position]
                holder.bind(vo)
            }
            is TableViewHolder -> {
                val vo = this.list[position]
                holder.bind(vo, position)
            }
            is ListViewHolder -> {
                val vo = list[position]
                holder.bind(vo, position)
            }
            is BoardViewHolder -> {
                val vo = list[position]
                holder.bind(vo, position)
            }
            is CustomViewHolder -> {
                val vo = list[position]
                holder.bind(vo)
            }
        }
    }

    /**
     * True only when another row follows and that row is neither CUSTOM nor BOTTOM, so the last
     * row gets false. Example: a table at position 3 followed by a SECTION row returns true and
     * gets a 16dp gap.
     */
    fun isNeedAddBottom(position: Int): Boolean {
        val next = if (position == this.list.size - 1) null else this.list[position + 1]
        return (next != null && next.type != RowVO.CUSTOM && next.type != RowVO.BOTTOM)
    }

    inner class IndexViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(row: RowVO) {
            itemView.findViewById<TextView>(R.id.sectionView).text = row.title

            itemView.findViewById<LinearLayout>(R.id.btnSBCZ).onClick {
                onSBCZ_Click?.invoke()
            }

            itemView.findViewById<LinearLayout>(R.id.btnSBZS).onClick {
                onSBZS_Click?.invoke()
            }

            // Before data arrives, every field shows a placeholder of three dots.
            val dataHome = if (row.data == null) {
                DataHome("...", "...", "...", "...", "...", "...", "...", "...", "...", "...")
            } else {
                row.data as DataHome
            }

            // Picks a color from the sign prefix: a leading "+" gets the first, a "-" followed by
            // more characters gets the second, and a lone "-" or anything else gets the third.
            fun getColor(text: String): Int {
                return when {
                    text.startsWith("+") -> 0xFFD64B30.toInt()
                    text.startsWith("-") && text.length != 1 -> 0xFF558D60.toInt()
                    else -> 0xFF656565.toInt()
                }
            }

            // The price text is colored by the change value, not by its own text.
            itemView.findViewById<TextView>(R.id.SBZSText1).text = dataHome.three_bord_zs_zjcj.toString()
            itemView.findViewById<TextView>(R.id.SBZSText1).setTextColor(getColor(dataHome.three_bord_zs_zde))

            itemView.findViewById<TextView>(R.id.SBZSText2).text =
                    TextUtils.concat(dataHome.three_bord_zs_zde.colorZDF(), "    ", dataHome.three_bord_zs_zdf.colorZDF())

            itemView.findViewById<TextView>(R.id.SBCZText1).text = dataHome.three_bord_cj_zjcj.toString()
            itemView.findViewById<TextView>(R.id.SBCZText1).setTextColor(getColor(dataHome.three_bord_cj_zde))

            itemView.findViewById<TextView>(R.id.SBCZText2).text =
                    TextUtils.concat(dataHome.three_bord_cj_zde.colorZDF(), "    ", dataHome.three_bord_cj_zdf.colorZDF())

            // 15 with dip set to true means 15dp. The same two span objects are applied to all
            // four label texts below.
            val sizeSpan = AbsoluteSizeSpan(15, true)
            val colorSpan = ForegroundColorSpan(0xFF464646.toInt())

            // Each span starts at the label's character count, which is the index of the newline,
            // so size and color cover the line break and the value. This label is 8 characters, so
            // the span runs from 8 to the end.
            SpannableString("周成交额(万元)\n" + dataHome.week_turnover).apply {
                setSpan(sizeSpan, 8, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(colorSpan, 8, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                itemView.findViewById<TextView>(R.id.text1).text = this
            }

            // A four-character label, so the span starts at 4.
            SpannableString("月市盈率\n" + dataHome.monthly_average_pe_ratio).apply {
                setSpan(sizeSpan, 4, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(colorSpan, 4, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                itemView.findViewById<TextView>(R.id.text2).text = this
            }

            SpannableString("月总市值\n" + dataHome.monthly_total_market_capitalisation).apply {
                setSpan(sizeSpan, 4, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(colorSpan, 4, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                itemView.findViewById<TextView>(R.id.text3).text = this
            }

            // This label is 9 characters, so its span starts at 9.
            SpannableString("月融资金额(万元)\n" + dataHome.monthly_financing_amount).apply {
                setSpan(sizeSpan, 9, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(colorSpan, 9, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                itemView.findViewById<TextView>(R.id.text4).text = this
            }
        }
    }

    inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(row: RowVO) {
            // The position is looked up from the row rather than taken from onBindViewHolder,
            // using the first equal row in the shared list.
            val position = list.indexOf(row)
            val next = if (position == list.size - 1) null else list[position + 1]
            // A section counts as expanded when the row after it is a child row, meaning anything
            // other than another SECTION, CUSTOM or BOTTOM row. A section at the end of the list
            // counts as collapsed.
            fun isExpandable(n: RowVO?) = n != null &&
                    n.type != RowVO.SECTION &&
                    n.type != RowVO.CUSTOM &&
                    n.type != RowVO.BOTTOM

            val isExpand = isExpandable(next)

            val drawable = if (isExpand) {
                rowUp
            } else {
                rowDown
            }

            // The trailing spaces give the ImageSpan a character to replace: the last space
            // becomes the arrow, up when expanded and down when collapsed.
            SpannableString(row.title + "    ").apply {
                setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                itemView.findViewById<TextView>(R.id.sectionTitle).text = this
            }

            val s = if (isExpand) "查看全部" else "点击展开"

            itemView.findViewById<TextView>(R.id.subTitle).text = s

            // When collapsed, tapping the subtitle acts like tapping the header and expands it
            // through the handler below.
            itemView.findViewById<TextView>(R.id.subTitle).onClick {
                if (isExpand) {
                    onSectionTextClickListener?.invoke(row)
                } else {
                    itemView.findViewById<RelativeLayout>(R.id.sectionView2).callOnClick()
                }
            }

            (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                // Expanded headers are 40dp tall and collapsed ones 50dp.
                if (isExpand) {
                    this.height = this@DataAdapter.context.dip(40)
                } else {
                    this.height = this@DataAdapter.context.dip(50)
                }
                itemView.layoutParams = this
            }



            // Expands or collapses the child row right below this section
            itemView.findViewById<RelativeLayout>(R.id.sectionView2).onClick {
                // The index and the expanded check are recomputed at click time, because inserts
                // and removals by other sections may have shifted this row since it was bound.
                val rowIndex = list.indexOf(row)
                val nextRow = if (rowIndex == list.size - 1) null else list[rowIndex + 1]
                if (!isExpandable(nextRow)) {
                    // The child row is kept in the section's data. When it is null, the tap does
                    // nothing.
                    val child = row.data as RowVO?

                    child?.let {
                        list.add(rowIndex + 1, it)
                        // The section itself is notified as changed so it rebinds with the up
                        // arrow, the 40dp height and the new subtitle.
                        notifyItemChanged(rowIndex)
                        notifyItemRangeInserted(rowIndex + 1, 1)
                        onSectionOpenedListener?.invoke(row)
                    }

                } else {
                    // Collapsing removes the row right after the section, which the check above
                    // has just shown to be a child row. onSectionOpenedListener is not called in
                    // this case.
                    list.removeAt(rowIndex + 1)
                    notifyItemChanged(rowIndex)
                    notifyItemRangeRemoved(rowIndex + 1, 1)
                }
            }
        }

    }




    inner class TableViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(row: RowVO, position: Int) {
            (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                // Same bottom-gap rule as the other content rows, applied after the height is
                // chosen.
                val needAddBottom = isNeedAddBottom(position)
                val bottom = if (needAddBottom) itemView.context.dip(16) else 0
                // The nested horizontal list gets its layout manager only once, and recycled
                // holders keep it.
                if (itemView.findViewById<RecyclerView>(R.id.table).layoutManager == null) {
                    itemView.findViewById<RecyclerView>(R.id.table).layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                }

                // Null data means still loading: the row becomes 60dp tall with a spinner and no
                // nested adapter.
                if (row.data == null) {
                    itemView.findViewById<LinearLayout>(R.id.header).visibility = View.INVISIBLE
                    itemView.findViewById<ProgressWheel>(R.id.progress).visibility = View.VISIBLE
                    this.height = itemView.context.dip(60)
                    itemView.findViewById<RecyclerView>(R.id.table).adapter = null
                } else {
                    itemView.findViewById<LinearLayout>(R.id.header).visibility = View.VISIBLE
                    itemView.findViewById<ProgressWheel>(R.id.progress).visibility = View.INVISIBLE

                    // The cells are a list of rows whose first row holds the headers. Column 0 is
                    // skipped, so columns 1 to 5 fill title2 to title6 and their subtitles.
                    @Suppress("UNCHECKED_CAST")
                    val cells = row.data as ArrayList<Array<TableCellVO>>

                    val textViews = arrayOf<Pair<TextView, TextView>>(
                            Pair<TextView, TextView>(itemView.findViewById(R.id.title2), itemView.findViewById(R.id.title2sub)),
                            Pair(itemView.findViewById(R.id.title3), itemView.findViewById(R.id.title3sub)),
                            Pair(itemView.findViewById(R.id.title4), itemView.findViewById(R.id.title4sub)),
                            Pair(itemView.findViewById(R.id.title5), itemView.findViewById(R.id.title5sub)),
                            Pair(itemView.findViewById(R.id.title6), itemView.findViewById(R.id.title6sub))
                    )

                    cells[0].withIndex().forEach {
                        if (it.index != 0) {
                            textViews[it.index - 1].first.text = it.value.title
                            textViews[it.index - 1].second.text = it.value.sub
                        }
                    }

                    // An existing adapter is kept only while it shows these same cells.
                    if ((itemView.findViewById<RecyclerView>(R.id.table).adapter as TableColumnAdapter?)?.list !== cells) {
                        itemView.findViewById<RecyclerView>(R.id.table).adapter = TableColumnAdapter(cells)
                    }

                    val stocks = arrayOf(
                            itemView.findViewById<LinearLayout>(R.id.stock1),
                            itemView.findViewById<LinearLayout>(R.id.stock2),
                            itemView.findViewById<LinearLayout>(R.id.stock3),
                            itemView.findViewById<LinearLayout>(R.id.stock4),
                            itemView.findViewById<LinearLayout>(R.id.stock5)
                    )

                    // Stock slot i maps to column i + 1 of the first row, so stock1 sends
                    // cells[0][1]. Each lambda captures these cells, and a later rebind sets a new
                    // listener.
                    stocks.withIndex().forEach { stock ->
                        stock.value.onClick {
                            this@DataAdapter.onTableItemClickListener?.invoke(cells[0][stock.index +1])
                        }
                    }

                    // Loaded tables have a fixed height of 290dp.
                    this.height = itemView.context.dip(290)
                }
                // Assigning layoutParams back makes the view request a new layout with the changed
                // height and margin.
                setMargins(0, 0, 0, bottom)
                itemView.layoutParams = this
            }
        }

    }

    private inner class ListViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @Suppress("UNCHECKED_CAST")
        fun bind(row: RowVO, position: Int) {
            (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                val needAddBottom = isNeedAddBottom(position)
                val bottom = if (needAddBottom) itemView.context.dip(16) else 0

                // The loading state mirrors the table: spinner visible, the three entries hidden
                // and a height of 60dp.
                if (row.data == null) {
                    itemView.findViewById<ProgressWheel>(R.id.progressWheel).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.view1).visibility = View.INVISIBLE
                    itemView.findViewById<LinearLayout>(R.id.view2).visibility = View.INVISIBLE
                    itemView.findViewById<LinearLayout>(R.id.view3).visibility = View.INVISIBLE
                    height = itemView.context.dip(60)
                } else {
                    itemView.findViewById<ProgressWheel>(R.id.progressWheel).visibility = View.INVISIBLE
                    itemView.findViewById<LinearLayout>(R.id.view1).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.view2).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.view3).visibility = View.VISIBLE

                    // This local list shadows the adapter's list and must hold at least three
                    // stocks, since indices 0 to 2 are read directly. The Mid and Right texts are
                    // set to empty strings, so recycled views show none of their earlier text.
                    val list = row.data as ArrayList<Stock>
                    itemView.findViewById<TextView>(R.id.text1Title).text = list[0].name
                    itemView.findViewById<TextView>(R.id.text1Sub).text = list[0].company_code
                    itemView.findViewById<TextView>(R.id.text1Mid).text = ""
                    itemView.findViewById<TextView>(R.id.text1Right).text = ""

                    itemView.findViewById<TextView>(R.id.text2Title).text = list[1].name
                    itemView.findViewById<TextView>(R.id.text2Sub).text = list[1].company_code
                    itemView.findViewById<TextView>(R.id.text2Mid).text = ""
                    itemView.findViewById<TextView>(R.id.text2Right).text = ""

                    itemView.findViewById<TextView>(R.id.text3Title).text = list[2].name
                    itemView.findViewById<TextView>(R.id.text3Sub).text = list[2].company_code
                    itemView.findViewById<TextView>(R.id.text3Mid).text = ""
                    itemView.findViewById<TextView>(R.id.text3Right).text = ""

                    // Loaded lists have a fixed height of 180dp.
                    height = itemView.context.dip(180)
                }

                setMargins(0, 0, 0, bottom)
                itemView.layoutParams = this
            }
        }
    }

    private inner class BoardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Only the bottom margin is set. The board's content comes from its layout, and the row's
         * data is not read.
         */
        fun bind(row: RowVO, position: Int) {
            (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                val needAddBottom = isNeedAddBottom(position)
                val bottom = if (needAddBottom) this@DataAdapter.context.dip(16) else 0
                setMargins(0, 0, 0, bottom)
                itemView.layoutParams = this
            }
        }
    }

    inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(row: RowVO) {
            // Tapping the title calls onCustomItemClick without passing the row.
            itemView.findViewById<TextView>(R.id.customTitle).onClick {
                onCustomItemClick?.invoke()
            }
            itemView.findViewById<TextView>(R.id.customTitle).text = row.title
        }
    }

    /**
     * Has no bind method, so the bottom row shows its layout unchanged.
     */
    private inner class BottomViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
