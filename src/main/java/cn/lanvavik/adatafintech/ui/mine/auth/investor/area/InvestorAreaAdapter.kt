/*
 * Lists InvestArea rows with a checkbox and records the user's choices in selectedList, which the
 * caller can prefill and read back. Areas count as the same when their id or their name matches.
 * On bind, a row is checked if a selected entry matches it. Tapping a row flips the checkbox and
 * adds the area to selectedList or removes it.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.investor.area

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.InvestArea

import kotlinx.android.synthetic.main.item_investor_area.view.*

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class InvestorAreaAdapter(private var list: List<InvestArea>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context? = null
    /**
     * Entries placed here before binding show up as checked rows. addArea keeps duplicates out,
     * but a caller assigning this list directly is not checked.
     */
    var selectedList: ArrayList<InvestArea> = ArrayList()

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        parent?.run {
            if (this@InvestorAreaAdapter.context == null) {
                this@InvestorAreaAdapter.context = parent.context
            }

            val inflater = parent.context.layoutInflater

            // There is only one view type, so viewType is ignored.
            return inflater.run {
                val layout = inflater.inflate(R.layout.item_investor_area, parent, false)
                ItemViewHolder(layout)
            }
        }

        return null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        holder?.run {
            if (this is ItemViewHolder) {
                binder(list[position])
            }
        }
    }

    inner class ItemViewHolder(view: View): RecyclerView.ViewHolder(view) {

        fun binder(investArea: InvestArea) {
            investArea.run {
                itemView.nameTV.text = name
                // containArea can also rewrite investArea.id, so the item in list is changed
                // during binding.
                if (containArea(investArea)) {
                    itemView.checkbox.isSelected = true
                } else {
                    itemView.checkbox.isSelected = false
                }
            }

            itemView.onClick {
                // The new state comes from the checkbox's current selection, not from a lookup in
                // selectedList.
                val isSelect = itemView.checkbox.isSelected
                if (!isSelect) {
                    itemView.checkbox.isSelected = true
                    addArea(investArea)
                } else {
                    itemView.checkbox.isSelected = false
                    removeArea(investArea)
                }
            }

        }

        // On a match, the area takes over the id of the selected entry
        fun containArea(investArea: InvestArea): Boolean {
            // Stops at the first match, so a later match never affects the copied id.
            selectedList.forEach {
                if (it.id == investArea.id || it.name == investArea.name) {
                    investArea.id = it.id
                    return true
                }
            }
            return false
        }

        fun addArea(investArea: InvestArea) {
            selectedList.run {
                var isFind = false
                selectedList.forEach {
                    if (it.id == investArea.id || it.name == investArea.name) {
                        isFind = true
                        // return@forEach only ends the current lambda call and the loop keeps
                        // going. isFind stays true, so the result is unchanged.
                        return@forEach
                    }
                }

                // An area that matches an existing entry by id or name is not added a second time.
                if (!isFind) {
                    selectedList.add(investArea)
                }
            }
        }

        fun removeArea(investArea: InvestArea) {
            selectedList.run {
                var dIndex = -1
                var index = 0
                // Finds only the first entry that matches by id or name, so at most one entry is
                // removed per call.
                for (item in this) {
                    if (item.id == investArea.id || item.name == investArea.name) {
                        dIndex = index
                        break
                    }
                    index++
                }

                // When nothing matches, selectedList stays unchanged.
                if (dIndex != -1) {
                    selectedList.removeAt(dIndex)
                }
            }
        }
    }
}
