/*
 * Lists ModuleVO rows as section headers or draggable items, choosing each layout from the row's
 * own type field. context is set in onAttachedToRecyclerView and read by onCreateViewHolder and
 * the touch handler, so the adapter must be attached before it creates holders. An item's touch
 * listener hands its holder to the shared itemTouchHelper, which does the reordering of the list
 * the caller owns.
 */
package cn.lanvavik.adatafintech.ui.main.data.modulecustom

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.lanvavik.adatafintech.R

import kotlin.properties.Delegates

import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onTouch

class ModuleAdapter(
    val list: ArrayList<ModuleVO>,
    val itemTouchHelper: ItemTouchHelper
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reading this before onAttachedToRecyclerView has run throws IllegalStateException.
     */
    var context: Context by Delegates.notNull()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView!!.context
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        val inflater = context.layoutInflater
        // Any type other than ITEM (1) or HEADER (0) throws UnsupportedOperationException.
        return if (viewType == ModuleVO.ITEM)
            ItemViewHolder(inflater.inflate(R.layout.item_data_main_modulecustom, parent, false))
        else
            if (viewType == ModuleVO.HEADER)
                HeaderViewHolder(inflater.inflate(R.layout.item_data_main_modulecustom_header, parent, false))
            else throw UnsupportedOperationException()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val row = list[position]
        if (holder is ItemViewHolder)
            holder.bind(row)
        else if (holder is HeaderViewHolder)
            holder.bind(row)
    }

    override fun getItemCount(): Int = list.size

    /**
     * The type travels with the row, so a header stays a header wherever it is moved.
     */
    override fun getItemViewType(position: Int): Int = list[position].type

    inner class ItemViewHolder(view: View): RecyclerView.ViewHolder(view) {

        fun bind(row: ModuleVO) {
            itemView.findViewById<TextView>(R.id.titleTextView).text = row.title
            // Touching the right-hand 70dp of the row starts a drag
            itemView.onTouch { _, motionEvent ->
                when(motionEvent.action) {
                    // Only ACTION_DOWN is consumed. Example: on a 360px-wide row at density 2,
                    // dip(70) is 140, so a press at x above 220 starts a drag.
                    MotionEvent.ACTION_DOWN -> {
                        if(motionEvent.x>itemView.width-context.dip(70)) {
                            // The drag only proceeds if the helper's callback grants drag flags
                            // for this holder.
                            itemTouchHelper.startDrag(this@ItemViewHolder)
                        }
                        true
                    }
                    else -> false
                }
            }
        }
    }

    inner class HeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bind(row:ModuleVO) {
            // Header rows use the titleText id, not titleTextView.
            itemView.findViewById<TextView>(R.id.titleText).text = row.title
        }
    }
}
