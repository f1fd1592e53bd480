/*
 * Shows a list of InvestCase entries followed by one extra row for adding a case, in a
 * RecyclerView. The first entry gets the tab layout, the other entries get the normal layout, and
 * the add row always comes last. The caller sets isEnable, onItemClick and addListener, and each
 * row reads them when it is bound or clicked. The adapter keeps the Context from the first
 * onCreateViewHolder, which AddViewHolder later needs to resolve a color.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.investor

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.InvestCase

import kotlinx.android.synthetic.main.item_investor_case_add.view.*
import kotlinx.android.synthetic.main.item_investor_case_normal.view.*
import kotlinx.android.synthetic.main.item_investor_case_tab.view.*

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class InvestorCaseAdapter(private val list: List<InvestCase>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var isEnable : Boolean = true
    @JvmName("enableTo") fun setEnable(v: Boolean) { isEnable = v }
    var onItemClick : ((InvestCase)->Unit)? = null
    @JvmName("onItemClickTo") fun setOnItemClick(l: (InvestCase) -> Unit) { onItemClick = l }
    var addListener: (() -> Unit)? = null
    @JvmName("addListenerTo") fun setAddListener(l: () -> Unit) { addListener = l }

    /**
     * Only set in onCreateViewHolder, which always runs before any bind, so AddViewHolder can use
     * it with !!.
     */
    var context: Context? = null

    /**
     * Returns null when there is no parent, and throws for any view type that getItemViewType does
     * not produce.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        parent?.run {
            if (this@InvestorCaseAdapter.context == null) {
                this@InvestorCaseAdapter.context = parent.context
            }
            val inflater = parent.context.layoutInflater

            val holder: RecyclerView.ViewHolder
            when (viewType) {
                Type.TYPE_TAB -> {
                    val layout = inflater.inflate(R.layout.item_investor_case_tab, parent, false)
                    holder = TabViewHolder(layout)
                }
                Type.TYPE_ITEM -> {
                    val layout = inflater.inflate(R.layout.item_investor_case_normal, parent, false)
                    holder = ItemViewHolder(layout)
                }
                Type.TYPE_ADD -> {
                    val layout = inflater.inflate(R.layout.item_investor_case_add, parent, false)
                    holder = AddViewHolder(layout)
                }
                else -> {
                    throw UnsupportedOperationException()
                }
            }

            return holder

        }
        return null
    }

    // One extra row at the end for the "add" button
    override fun getItemCount(): Int {
        return list.size + 1
    }

    /**
     * With 3 cases there are 4 rows: position 0 is the tab, 1 and 2 are items, and 3 is the add
     * row. With an empty list, position 0 equals list.size, so the only row is the add row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == (list.size)) {
            Type.TYPE_ADD
        } else if (!list.isEmpty() && position == 0) {
            Type.TYPE_TAB
        } else {
            Type.TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        holder?.run {
            // Row positions match list indices directly because the tab row shows list[0]. The add
            // row never indexes the list.
            val index = position
            if (this is TabViewHolder) {
                bind(list[index])
            } else if (this is ItemViewHolder) {
                bind(list[index])
            } else if (this is AddViewHolder) {
                bind()
            }
        }
    }

    inner class TabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(investCase: InvestCase) {
            investCase.run {

                itemView.comTV.text = company
                // Any 万 in scope is removed before 万元 is added, so "50万" and "50" both display as
                // "50万元".
                itemView.tTV.text = "$time | ${scope.replace("万", "")}万元"
                itemView.dTV.text = detail
                // Only the button is disabled here, while ItemViewHolder disables the whole row. A
                // disabled view does not fire its click listener.
                itemView.cBtn.isEnabled = isEnable
                itemView.cBtn.onClick {
                    // onItemClick is read when the click happens, so a listener set after binding
                    // still works.
                    onItemClick?.invoke(investCase)
                }
            }
        }
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(investCase: InvestCase) {
            investCase.run {
                itemView.companyTV.text = company
                // scope is added unchanged here, unlike the tab row.
                itemView.timeTV.text = "$time | ${scope}万元"
                itemView.detailTV.text = detail

                itemView.isEnabled = isEnable

                itemView.onClick {
                    onItemClick?.invoke(investCase)
                }
            }
        }
    }

    inner class AddViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            // With an empty list the layout's default hint, label and button state stay as they
            // are. Only an existing list switches the row to "continue adding".
            if (!list.isEmpty()) {
                itemView.tempTV.visibility = View.GONE
                itemView.addTV.text = "继续添加"
                itemView.addBtn.isEnabled = isEnable
                itemView.addTV.setTextColor(ContextCompat.getColor(context!!, R.color.blue))
            }

            itemView.addBtn.onClick {
                addListener?.invoke()
            }
        }
    }


    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    object Type {
        const val TYPE_TAB = 1
        const val TYPE_ITEM = 2
        const val TYPE_ADD = 3
    }
}
