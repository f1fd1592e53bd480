/*
 * Shows categories as a selectable menu in a RecyclerView. Each row shows the category name and
 * forwards clicks to ItemListener with the row position. The row at currentIndex is drawn in blue
 * and every other row in gray. setSelectedCategory changes that index and rebinds all rows so the
 * old highlight is cleared.
 */
package cn.lanvavik.adatafintech.ui.square.company

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.Category
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class CompanyMenuAdapter(val listener: ItemListener, val list: ArrayList<Category> = arrayListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, so the first category is highlighted until setSelectedCategory is called.
     */
    private var currentIndex: Int? = 0

    fun setSelectedCategory(index: Int) {
        currentIndex = index
        // A full rebind is needed because both the newly selected row and the previously selected
        // row must change color.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                val category = list[position]
                holder.setData(category, listener, currentIndex)
            }
        }
    }

    /**
     * Cached from the first parent's context and reused for every later row.
     */
    private var inflate: LayoutInflater? = null
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        // Returns null when parent is null; otherwise inflates item_square_company_table into a
        // new ItemViewHolder.
        return parent?.let {
            if (inflate == null) {
                inflate = it.context.layoutInflater
                if (inflate == null) {
                    return null
                }
            }
            val view = inflate!!.inflate(R.layout.item_square_company_table, parent, false)
            ItemViewHolder(view)
        }
    }

    override fun getItemCount(): Int = list.size

    interface ItemListener {
        fun onItemClick(index: Int)
    }

    private class ItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun setData(data: Category, listener: ItemListener, currentIndex: Int?) {
            itemView.findViewById<TextView>(R.id.menuTv).text = data.name
            itemView.findViewById<TextView>(R.id.menuTv).onClick {
                // position is read when the click happens, not when the listener is set, so the
                // reported index matches the row's position at click time.
                listener.onItemClick(position)
            }

            if (currentIndex == position) {
                itemView.findViewById<TextView>(R.id.menuTv).textColor = itemView.context.resources.getColor(R.color.blue)
            } else {
                itemView.findViewById<TextView>(R.id.menuTv).textColor = itemView.context.resources.getColor(R.color.gray_text)
            }
        }
    }
}
