/*
 * Shows the left section list of the quota setter in a RecyclerView, with one title row per
 * LeftSectionVO. Selection is kept in the VO flags and also in oldSelectedPosition and
 * oldSelectedTextView, so a tap or select() can clear the old highlight without rebinding that
 * row. Taps report their position through onItemSelected. Names of the form name|badge get a badge
 * image drawn after the name.
 */
package cn.lanvavik.adatafintech.ui.data.quotasetter

import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.util.Badge
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * 左边分组适配器
 */
class QuotaSectionAdapter(private val list: List<LeftSectionVO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    object Type {
        const val TYPE_ITEM = 1
    }

    /**
     * Created in onAttachedToRecyclerView, so binding a row before the adapter is attached would
     * throw. One instance is shared by all rows, and each bind rewrites its text.
     */
    lateinit var badge: Badge
    var oldSelectedPosition = 0
    /**
     * Title view of the selected row, recorded during bind or on tap, so the old highlight can be
     * cleared directly.
     */
    var oldSelectedTextView: View? = null
    var onItemSelected: ((Int) -> Unit)? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)
        badge = Badge(recyclerView!!.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return parent?.let {
            with(it.context.layoutInflater) {
                when (viewType) {
                    Type.TYPE_ITEM -> ItemViewHolder(inflate(R.layout.item_data_quotasetter_leftsection, parent, false))
                    else -> throw UnsupportedOperationException()
                }
            }
        }
    }

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int): Int {
        return Type.TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder) {
            when (holder) {
                is ItemViewHolder -> holder.bind(position)
            }
        }
    }

    /**
     * Only the new row is re-bound. The old row loses its highlight through oldSelectedTextView,
     * and the rebind of the new row records its title as that view.
     */
    fun select(position: Int) {
        list[oldSelectedPosition].selected = false
        oldSelectedTextView?.isSelected = false
        list[position].selected = true
        oldSelectedPosition = position
        notifyItemChanged(position)
    }

    /**
     * 条目布局
     */
    inner class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(position: Int) {
            val vo = list[position]
            // Rows are recycled, so every bind applies the selected state again.
            itemView.findViewById<TextView>(R.id.title).isSelected = vo.selected
            if (vo.selected) {
                this@QuotaSectionAdapter.oldSelectedTextView = itemView.findViewById(R.id.title)
            }
            val text: String = list[position].name
            // "名称|角标" 形式的名称在末尾显示角标
            if (text.contains("|")) {
                val texts = text.split("|")
                badge.text = texts[1]
                // For "A|5" the text is A followed by two spaces, length 3. The span covers index
                // 2, so the badge replaces the second space.
                val span = SpannableString(texts[0] + "  ")
                span.setSpan(ImageSpan(badge, ImageSpan.ALIGN_BASELINE), texts[0].length + 1, texts[0].length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                itemView.findViewById<TextView>(R.id.title).text = span
            } else {
                itemView.findViewById<TextView>(R.id.title).text = text
            }
            // Does the same as select(), but it updates this row's view directly and then passes
            // the bound position to onItemSelected.
            itemView.findViewById<TextView>(R.id.title).onClick {
                this@QuotaSectionAdapter.list[this@QuotaSectionAdapter.oldSelectedPosition].selected = false
                this@QuotaSectionAdapter.oldSelectedTextView?.isSelected = false
                this@QuotaSectionAdapter.list[position].selected = true
                itemView.findViewById<TextView>(R.id.title).isSelected = true
                this@QuotaSectionAdapter.oldSelectedPosition = position
                this@QuotaSectionAdapter.oldSelectedTextView = itemView.findViewById(R.id.title)
                this@QuotaSectionAdapter.onItemSelected?.invoke(position)
            }
        }
    }
}
