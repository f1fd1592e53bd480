/*
 * Shows a list of AuthCom records in a RecyclerView with three row kinds: a tab-style row for the
 * first record, plain item rows for the rest, and one trailing add row. getItemCount reserves the
 * extra add slot, getItemViewType picks a row kind from the position, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder hands the record to that holder's bind. Clicks on
 * record rows go to onItemClick with the clicked record, and the add row calls addListener. Both
 * callbacks are nullable, so a click before they are set does nothing.
 */
package cn.lanvavik.adatafintech.ui.mine.profile.homepage

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.dto.AuthState

import kotlinx.android.synthetic.main.item_my_profile_auth_status.view.*
import kotlinx.android.synthetic.main.item_my_profile_auth_status_tab.view.*
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class MyCardAdapter(private val list: List<AuthCom>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set from the first non-null parent seen in onCreateViewHolder and left unchanged afterwards;
     * it stays null until a holder has been created.
     */
    var context: Context? = null

    var addListener : (() -> Unit)? = null
    /**
     * The JvmName keeps this function from clashing on the JVM with the generated setter of
     * addListener, which has the same name and parameter type; the same holds for onItemClick
     * below.
     */
    @JvmName("addListenerTo") fun setAddListener(l: () -> Unit) { addListener = l }
    var onItemClick : ((AuthCom) -> Unit)? = null
    @JvmName("onItemClickTo") fun setOnItemClick(l: (AuthCom) -> Unit) { onItemClick = l }

    /**
     * getItemViewType returns these codes, and onCreateViewHolder turns each one into its own
     * holder and layout.
     */
    object Type {
        const val TYPE_TAB = 0
        const val TYPE_ITEM = 1
        const val TYPE_ADD = 2
    }

    inner class TabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(authCom: AuthCom) {
            itemView.comTV.text = authCom.companyName
            // Null, empty and the literal text "null" all get the same placeholder label instead
            // of showing a raw value.
            if(authCom.companyCode.isNullOrEmpty() || authCom.companyCode == "null"){
                itemView.cTV.text = "代码:暂无"
            }else{
                itemView.cTV.text = "代码:${authCom.companyCode}"
            }
            // Only the failed state sets isSelected, so a state-based drawable can tell it apart,
            // and only the in-review state disables the button.
            when (authCom.status) {
                AuthState.AUTH_REVIEW_SUCC -> {
                    // 已经认证通过
                    itemView.followBtn.text = "认证通过"
                    itemView.followBtn.isEnabled = true
                    itemView.followBtn.isSelected = false
                }
                AuthState.AUTH_IN_REVIEW -> {
                    // 认证审核中
                    itemView.followBtn.text = "正在审核"
                    itemView.followBtn.isEnabled = false
                    itemView.followBtn.isSelected = false
                }
                AuthState.AUTH_REVIEW_FAIL -> {
                    // 认证失败
                    itemView.followBtn.text = "认证失败"
                    itemView.followBtn.isEnabled = true
                    itemView.followBtn.isSelected = true
                }
            }
            // In the tab row only btn reacts to clicks, while item rows listen on the whole
            // itemView.
            itemView.btn.onClick { onItemClick?.invoke(authCom) }
        }
    }
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(authCom: AuthCom) {
            itemView.companyTV.text = authCom.companyName
            if(authCom.companyCode.isNullOrEmpty() || authCom.companyCode == "null"){
                itemView.codeTV.text = "代码:暂无"
            }else{
                itemView.codeTV.text = "代码:${authCom.companyCode}"
            }
            when (authCom.status) {
                AuthState.AUTH_REVIEW_SUCC -> {
                    // 已经认证通过
                    itemView.stateBtn.text = "认证通过"
                    itemView.stateBtn.isEnabled = true
                    itemView.stateBtn.isSelected = false
                }
                AuthState.AUTH_IN_REVIEW -> {
                    // 认证审核中
                    itemView.stateBtn.text = "正在审核"
                    itemView.stateBtn.isEnabled = false
                    itemView.stateBtn.isSelected = false
                }
                AuthState.AUTH_REVIEW_FAIL -> {
                    // 认证失败
                    itemView.stateBtn.text = "认证失败"
                    itemView.stateBtn.isEnabled = true
                    itemView.stateBtn.isSelected = true
                }
            }
            itemView.onClick { onItemClick?.invoke(authCom) }
        }
    }
    inner class AddViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            itemView.onClick {
                addListener?.invoke()
            }
        }
    }

    /**
     * Gives null when there is no parent, and any view type outside Type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return if (parent != null){
            if (context == null) {
                this.context = parent.context
            }
            val inflater = parent.context.layoutInflater
            when (viewType) {
                Type.TYPE_TAB -> TabViewHolder(inflater.inflate(R.layout.item_my_profile_auth_status_tab, parent, false))
                Type.TYPE_ITEM -> ItemViewHolder(inflater.inflate(R.layout.item_my_profile_auth_status, parent, false))
                Type.TYPE_ADD -> AddViewHolder(inflater.inflate(R.layout.item_my_profile_add, parent, false))
                else -> throw UnsupportedOperationException()
            }
        } else {
            null
        }
    }

    override fun getItemCount(): Int {
        // The extra slot is the add row. With 3 records there are 4 rows: positions 0 to 2 are
        // records and position 3 is the add row. An empty list gives a single add row.
        return list.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // This check comes first, so with an empty list position 0 (equal to size 0) becomes
            // the add row rather than a tab row.
            position == list.size -> Type.TYPE_ADD
            list.isNotEmpty() && position == 0 -> Type.TYPE_TAB
            else -> Type.TYPE_ITEM
        }
    }

    /**
     * Tab and item holders only appear at positions below list.size, so list[position] stays in
     * range, and the add holder takes no record.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when (holder) {
            is TabViewHolder -> holder.bind(list[position])
            is ItemViewHolder -> holder.bind(list[position])
            is AddViewHolder -> holder.bind()
        }
    }
}
