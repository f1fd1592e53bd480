/*
 * Supplies a RecyclerView with one inflated item_relation_report row per list entry; rows get a
 * bare holder and no data is bound, so only the list's size matters.
 */
package cn.lanvavik.adatafintech.ui.mine.relation.report

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.adatafintech.R

import org.jetbrains.anko.layoutInflater

class ReportAdapter(private val list: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Taken from the first non-null parent in onCreateViewHolder and never reset after that.
     */
    var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        var holder :RecyclerView.ViewHolder? = null
        // When parent is null, no view is inflated and null is returned.
        parent?.let {
            if (context == null) {
                context = it.context
            }
            val view = it.context.layoutInflater.inflate(R.layout.item_relation_report, parent, false)

            holder = ItemViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
    }

    private inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return list.size
    }
}
