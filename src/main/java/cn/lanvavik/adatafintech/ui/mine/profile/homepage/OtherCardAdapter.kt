/*
 * Shows a list of AuthCom companies in a RecyclerView. The first company gets a header row, the
 * rest get ordinary rows, and one empty-layout row follows them. getItemViewType maps each
 * position to a Type code, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * passes list[position] to the header or item holder. Follow buttons report back through
 * onRemoveItemClick or onFollowItemClick, which the host sets. itemChangeState writes a new follow
 * state into the matching entry and redraws.
 */
package cn.lanvavik.adatafintech.ui.mine.profile.homepage

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.AuthCom

import org.jetbrains.anko.find
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * The list reference is never replaced, but itemChangeState changes its elements in place.
 */
class OtherCardAdapter(private val list: List<AuthCom>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the view type codes that getItemViewType returns and onCreateViewHolder switches
     * on.
     */
    object Type {
        const val TYPE_EMPTY = 0
        const val TYPE_TAB = 1
        const val TYPE_ITEM = 2
    }

    /**
     * Taken from the first non-null parent seen in onCreateViewHolder and kept from then on; it is
     * null until then.
     */
    var context: Context? = null

    var onRemoveItemClick: ((AuthCom) -> Unit)? = null
    /**
     * The property already has a JVM setter named setOnRemoveItemClick with the same parameter
     * type, so JvmName renames this function to avoid a signature clash; the same applies to
     * setOnFollowItemClick.
     */
    @JvmName("onRemoveItemClickTo") fun setOnRemoveItemClick(l: (AuthCom) -> Unit) { onRemoveItemClick = l }

    var onFollowItemClick: ((AuthCom) -> Unit)? = null
    @JvmName("onFollowItemClickTo") fun setOnFollowItemClick(l: (AuthCom) -> Unit) { onFollowItemClick = l }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int):
            RecyclerView.ViewHolder? {
        var viewHolder: RecyclerView.ViewHolder? = null
        // With a null parent no holder is created and null is returned.
        if (parent != null) {
            if (context == null) {
                context = parent.context
            }
            val inflater = parent.context.layoutInflater
            when (viewType) {
                Type.TYPE_TAB -> {
                    val view = inflater.inflate(R.layout.item_my_profile_auth_follow_tab, parent, false)
                    viewHolder = TabViewHolder(view)
                }
                Type.TYPE_ITEM -> {
                    val view = inflater.inflate(R.layout.item_my_profile_auth_follow, parent, false)
                    viewHolder = ItemViewHolder(view)
                }
                Type.TYPE_EMPTY -> {
                    val view = inflater.inflate(R.layout.item_my_profile_empty, parent, false)
                    viewHolder = EmptyViewHolder(view)
                }
                else -> {
                    // getItemViewType only produces the three Type codes, so any other code fails
                    // at once.
                    throw UnsupportedOperationException()
                }
            }

        }
        return viewHolder
    }

    inner class TabViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(authCom: AuthCom) {
            itemView.find<TextView>(R.id.comTV).text = authCom.companyName

            // A literal "null" string is treated like a missing code, so the row shows the no-code
            // text.
            if (authCom.companyCode.isNullOrEmpty() || authCom.companyCode == "null") {
                itemView.find<TextView>(R.id.cTV).text = "代码:暂无"

            } else {
                itemView.find<TextView>(R.id.cTV).text = "代码:"+authCom.companyCode
            }
            // Holders are recycled, so both branches set selection, text and click listener;
            // leaving one out would keep the previous company's state. When already following, the
            // button is unselected and a click asks to unfollow; otherwise it is selected and a
            // click asks to follow.
            if (authCom.isMeFollowing == true) {
                itemView.find<TextView>(R.id.followBtn).isSelected = false
                itemView.find<TextView>(R.id.followBtn).text = "已关注"
                itemView.find<TextView>(R.id.followBtn).onClick { onRemoveItemClick?.invoke(authCom) }
            } else {
                itemView.find<TextView>(R.id.followBtn).isSelected = true
                itemView.find<TextView>(R.id.followBtn).text = "+ 关注"
                itemView.find<TextView>(R.id.followBtn).onClick { onFollowItemClick?.invoke(authCom) }

            }

        }
    }


    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(authCom: AuthCom) {

            itemView.find<TextView>(R.id.companyTV).text = authCom.companyName


            // The same rules as TabViewHolder.bind apply here, using this row layout's own view
            // ids.
            if (authCom.companyCode.isNullOrEmpty()|| authCom.companyCode == "null") {
                itemView.find<TextView>(R.id.codeTV).text = "代码:暂无"

            } else {
                itemView.find<TextView>(R.id.codeTV).text = "代码:" + authCom.companyCode
            }
            if (authCom.isMeFollowing == true) {
                itemView.find<TextView>(R.id.stateBtn).isSelected = false
                itemView.find<TextView>(R.id.stateBtn).text = "已关注"
                itemView.find<TextView>(R.id.stateBtn).onClick { onRemoveItemClick?.invoke(authCom) }
            } else {
                itemView.find<TextView>(R.id.stateBtn).isSelected = true
                itemView.find<TextView>(R.id.stateBtn).text = "+ 关注"
                itemView.find<TextView>(R.id.stateBtn).onClick { onFollowItemClick?.invoke(authCom) }

            }

        }
    }

    private inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The extra row is the trailing empty layout, so an empty list still shows one row.
     */
    override fun getItemCount() = list.size + 1

    /**
     * For example, with three companies, position 0 is the header, 1 and 2 are items, and 3 is
     * empty. With an empty list, the only position, 0, equals list.size and gets the empty type.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == list.size -> Type.TYPE_EMPTY
            list.isEmpty() || position != 0 -> Type.TYPE_ITEM
            else -> Type.TYPE_TAB
        }
    }

    /**
     * The empty holder is never bound, so list[position] is not read at position list.size.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        when {
            holder is TabViewHolder -> holder.bind(list[position])
            holder is ItemViewHolder -> holder.bind(list[position])
        }
    }

    /**
     * 更新列表中同一公司的关注状态，其余数据保持不变
     * @param authCom 带有新关注状态的公司
     */
    fun itemChangeState(authCom: AuthCom?){
      if(authCom != null){
          // An empty list gives an empty range. Entries are matched by companyId, and only the
          // first match is updated.
          for (i in 0..list.size -1) {
              if (list[i].companyId.equals(authCom.companyId)) {
                  list[i].isMeFollowing = authCom.isMeFollowing
                  break
              }
          }
          // This runs whether or not a match was found, and it redraws every row.
          notifyDataSetChanged()
      }
    }

}
