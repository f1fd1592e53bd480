/*
 * Lists ModuleCategory rows for the news dropdown menu, colours the selected one and reports taps
 * through ItemListener. The list is read on every bind and count call without being copied, so it
 * reflects changes its owner makes. setSelectedCategory stores the selection and forces a full
 * rebind, which is how both the highlight and newly added items reach the screen.
 */
package cn.lanvavik.adatafintech.ui.finance.news

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.ModuleCategory

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class NewsMenuAdapter(
        val listener: ItemListener,
        val list: List<ModuleCategory>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflate: LayoutInflater? = null
    private var currentCategory: ModuleCategory? = null

    fun setSelectedCategory(category: ModuleCategory?) {
        currentCategory = category
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ItemViewHolder) {
            holder.setData(list[position], listener, currentCategory)
        }
    }

    /**
     * The inflater comes from the first parent's context and is then reused, and a null parent
     * yields no holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        if (parent != null) {
            if (inflate == null) {
                inflate = parent.context.layoutInflater
                if (inflate == null) {
                    return null
                }
            }

            val view: View = inflate!!.inflate(
                    R.layout.item_finance_headlines_news_menu,
                    parent,
                    false)

            return ItemViewHolder(view)
        }

        return null
    }

    override fun getItemCount() = list.size

    private class ItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The click listener is replaced on each bind, so a recycled row always reports the item
         * it currently shows.
         */
        fun setData(data: ModuleCategory, listener: ItemListener, currentCategory: ModuleCategory?) {
            (itemView.findViewById(R.id.titleTv) as TextView).text = data.name
            (itemView.findViewById(R.id.titleTv) as TextView).onClick {
                listener.onItemClick(data)
            }

            // A selection must be set before rows are bound, because binding throws without one.
            // Rows whose id equals the selection's id turn blue, and all others gray.
            currentCategory ?: throw NullPointerException()
            if (currentCategory.id == data.id) {
                (itemView.findViewById(R.id.titleTv) as TextView).textColor = itemView.context.resources.getColor(R.color.blue)
            } else {
                (itemView.findViewById(R.id.titleTv) as TextView).textColor = itemView.context.resources.getColor(R.color.gray_text)
            }
        }
    }

    interface ItemListener {
        fun onItemClick(category: ModuleCategory)
    }
}
