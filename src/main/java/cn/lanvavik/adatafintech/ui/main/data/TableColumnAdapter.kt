/*
 * Shows a table as a RecyclerView list in which each element of list is one row of TableCellVO
 * cells. Position 0 always gets the header view type and its fixed layout with nothing bound, so
 * list[0] is never drawn, while every later position binds its row into six text views. Type holds
 * the two codes that getItemViewType returns and onCreateViewHolder switches on.
 */
package cn.lanvavik.adatafintech.ui.main.data

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.util.colorZDF

import org.jetbrains.anko.layoutInflater

class TableColumnAdapter(
    val list: List<Array<TableCellVO>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        // With no parent there is no context to inflate from, so no holder is created.
        if(parent==null) return null
        val inflater = parent.context.layoutInflater
        return when (viewType) {
            TableColumnAdapter.Type.TYPE_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.item_data_home_table_item_header_holder, parent, false))
            TableColumnAdapter.Type.TYPE_ITEM -> ItemViewHolder(inflater.inflate(R.layout.item_data_home_table_item, parent, false))
            else -> throw UnsupportedOperationException()
        }
    }

    override fun getItemCount(): Int = list.size

    /**
     * The type depends only on the position, not on the data: a three-row list gives header, item,
     * item.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> Type.TYPE_HEADER
            else ->
                Type.TYPE_ITEM
        }
    }

    /**
     * Header holders get nothing bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TableColumnAdapter.ItemViewHolder -> {
                holder.bind(list[position], position)
            }
            else -> {
            }
        }
    }

    object Type {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    private inner class HeaderViewHolder(val view: View): RecyclerView.ViewHolder(view)

    private inner class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(cells: Array<TableCellVO>, position: Int) {

            // cells must hold at least six entries, with index 0 for title and 1 to 5 for title2
            // to title6; a shorter array throws ArrayIndexOutOfBoundsException.
            itemView.findViewById<TextView>(R.id.title).text = cells[0].title
            val os = arrayOf(
                itemView.findViewById<TextView>(R.id.title2),
                itemView.findViewById<TextView>(R.id.title3),
                itemView.findViewById<TextView>(R.id.title4),
                itemView.findViewById<TextView>(R.id.title5),
                itemView.findViewById<TextView>(R.id.title6)
            )
            // index runs 0..4, so the cells read are 1..5; a null title leaves the text view empty
            // through the safe call.
            os.forEachIndexed { index, textView ->
                textView.text = cells[index+1].title?.colorZDF()
            }

            // Alternate row background colours
            when(position%2) {
                // Position 1, the first data row, takes the grey 0xfffafafa branch and position 2
                // takes white, so shading alternates from the first data row.
                0->view.setBackgroundColor(0xffffffff.toInt())
                1->view.setBackgroundColor(0xfffafafa.toInt())
            }
        }
    }

}
