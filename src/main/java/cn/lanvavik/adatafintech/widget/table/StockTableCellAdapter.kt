/*
 * RecyclerView adapter that draws each string in a list as one table cell, using a single view
 * type. Header or body styling is chosen by isHeader. The style values are assigned in
 * onAttachedToRecyclerView, and onCreateViewHolder and bind read them later. Body text passes
 * through colorZDF, and cell backgrounds alternate between gray and white by position.
 */
package cn.lanvavik.adatafintech.widget.table

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.util.colorZDF

import kotlin.properties.Delegates

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.textColor

class StockTableCellAdapter(private val list: List<String>, val isHeader: Boolean = true) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These notNull delegates throw IllegalStateException if read before onAttachedToRecyclerView
     * assigns them.
     */
    var textSize by Delegates.notNull<Float>()
    var color by Delegates.notNull<Int>()
    var cellHeight by Delegates.notNull<Int>()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)
        if (isHeader) {
            textSize = 13f
            color = 0xffbdbdbd.toInt()
            // dip converts 40 dp into pixels for the device's screen density.
            cellHeight = recyclerView!!.context.dip(40)
        } else {
            textSize = 12f
            color = 0xff656565.toInt()
            cellHeight = recyclerView!!.context.dip(50)
        }
    }

    object Type {
        const val TYPE_ITEM = 1
    }

    /**
     * A null parent gives a null holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? = parent?.run {
        parent.context.layoutInflater.run {
            when (viewType) {
                Type.TYPE_ITEM -> {
                    val v = inflate(R.layout.item_data_common_table_cell, parent, false)
                    val lp = v.layoutParams as RecyclerView.LayoutParams
                    // The inflated layout's height is replaced by cellHeight.
                    lp.height = cellHeight
                    ItemViewHolder(v)
                }
                else -> {
                    // Any view type other than TYPE_ITEM throws. This adapter's getItemViewType
                    // only returns TYPE_ITEM.
                    throw UnsupportedOperationException()
                }
            }
        }
    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int = Type.TYPE_ITEM

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(list[position], position)
        }
    }

    private inner class ItemViewHolder constructor(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(txt: String, position: Int) {
            if(isHeader) {
                itemView.findViewById<TextView>(R.id.cell).textColor = color
                itemView.findViewById<TextView>(R.id.cell).text = txt
            } else {
                itemView.findViewById<TextView>(R.id.cell).textColor = color
                // Body text is set to the value returned by colorZDF, not to the raw string.
                itemView.findViewById<TextView>(R.id.cell).text = txt.colorZDF()
            }
            itemView.findViewById<TextView>(R.id.cell).textSize = textSize

            // Even positions get gray and odd positions get white, so positions 0, 1, 2 give gray,
            // white, gray.
            when (position % 2) {
                0 -> view.backgroundResource = R.drawable.bg_table_cell_gray
                1 -> view.backgroundResource = R.drawable.bg_table_cell_white
            }
        }
    }

}
