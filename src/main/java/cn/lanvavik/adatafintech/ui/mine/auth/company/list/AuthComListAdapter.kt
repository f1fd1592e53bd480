/*
 * Shows a list of company authentication records in a RecyclerView with a single row layout. Each
 * row shows the company name, the position and a status button styled by the record's AuthState.
 * Taps on a row are passed out through onItemClick. The adapter reads the caller's list by
 * reference, so changes the caller makes to that list appear only after it calls a notify method.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.company.list

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.dto.AuthState
import kotlinx.android.synthetic.main.item_auth_com_list.view.*
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class AuthComListAdapter(private val list: MutableList<AuthCom>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only one view type exists: getItemViewType always returns it, and onCreateViewHolder throws
     * for any other value.
     */
    object Type {
        const val TYPE_ITEM = 2
    }

        override fun getItemCount(): Int = list.size

        override fun getItemViewType(position: Int): Int {
            return Type.TYPE_ITEM
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

            // Holders that are not ItemViewHolder are left unbound.
            when (holder) {
                is ItemViewHolder -> holder.bind(list[position])
            }

        }

        /**
         * A null parent skips inflation and returns null; otherwise the row layout is inflated
         * without attaching it, since RecyclerView attaches rows itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
            var holder: RecyclerView.ViewHolder? = null
            parent?.let {
                // Only the first parent's context is stored, and later calls leave it unchanged.
                if (context == null) {
                    context = it.context
                }
                val inflater = it.context.layoutInflater

                when (viewType) {
                    Type.TYPE_ITEM -> {
                        val view = inflater.inflate(R.layout.item_auth_com_list, parent, false)
                        holder = ItemViewHolder(view)
                    }
                    else -> throw UnsupportedOperationException()
                }
            }

            return holder
        }

        var context: Context? = null

        /**
         * The owner assigns this, and bind calls it with the tapped row's record; while it is
         * null, taps do nothing.
         */
        var onItemClick: ((AuthCom) -> Unit)? = null

        private inner class ItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
            fun bind(auth: AuthCom) {
                itemView.companyTV.text = auth.companyName
                itemView.positionTV.text = "职位:${auth.position}"

                // Success gives an enabled, unselected button; in review gives a disabled one;
                // failure gives an enabled, selected one.
                when(auth.status) {
                    AuthState.AUTH_REVIEW_SUCC -> {
                        itemView.stateBtn.text = "认证通过"
                        itemView.stateBtn.isEnabled = true
                        itemView.stateBtn.isSelected = false
                    }

                    AuthState.AUTH_IN_REVIEW -> {
                        itemView.stateBtn.text = "正在审核"
                        itemView.stateBtn.isEnabled = false
                        itemView.stateBtn.isSelected = false

                        itemView.onClick {

                        }
                    }

                    AuthState.AUTH_REVIEW_FAIL -> {
                        itemView.stateBtn.text = "认证失败"
                        itemView.stateBtn.isEnabled = true
                        itemView.stateBtn.isSelected = true
                    }
                }

                // This is set after the when block, so it replaces any listener set above, and
                // rows in every status report taps.
                itemView.onClick { onItemClick?.invoke(auth) }
            }
        }

}
