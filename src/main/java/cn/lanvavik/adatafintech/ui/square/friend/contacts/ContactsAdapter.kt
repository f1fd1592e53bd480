/*
 * Shows phone contacts in a RecyclerView, where each row either opens a new first-letter group
 * with a letter header or continues the current group. The view type of a position comes from the
 * list order alone, so onCreateViewHolder inflates the matching layout and onBindViewHolder fills
 * in the name and the invite button. The list is held by reference, so the owner changes it and
 * then calls a notify method. Taps on an enabled invite button go to the onInviteClick callback,
 * which the owner sets.
 */
package cn.lanvavik.adatafintech.ui.square.friend.contacts

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import org.jetbrains.anko.enabled
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class ContactsAdapter(private val list:MutableList<ContactsVO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    object Type{
        val TAB=0
        val ITEM=1
    }

    /**
     * Set by the owner after construction; while it is null, invite taps do nothing.
     */
    var onInviteClick: ((ContactsVO) -> Unit)? = null
    /**
     * Taken from the first parent seen in onCreateViewHolder and kept after that.
     */
    var context: Context? =null

    // A tab header starts every new first-letter group
    override fun getItemViewType(position: Int): Int {
        var sameGroup = false
        if (position != 0) {
            // Grouping depends on order: first chars A, A, B give TAB, ITEM, TAB, while an
            // unsorted A, B, A repeats the A header.
            sameGroup = list[position].getFirstChar() == list[position - 1].getFirstChar()
        }
        if (sameGroup) {
            return Type.ITEM
        }
        return Type.TAB
    }

    override fun getItemCount(): Int =list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when(holder){
            is TabViewHolder ->{
                holder.bind(list[position])
            }
            is ItemViewHolder ->{
                holder.bind(list[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        // With no parent there is nothing to inflate into, so no holder is returned.
        parent ?: return null

        if (context == null){
            context = parent.context
        }
        val layoutInflater = parent.context.layoutInflater

        return when(viewType){
            Type.TAB ->{
                TabViewHolder(layoutInflater.inflate(R.layout.item_contacts_tab, parent, false))
            }
            Type.ITEM ->{
                ItemViewHolder(layoutInflater.inflate(R.layout.item_contacts_normal, parent, false))
            }
            else -> throw UnsupportedOperationException()
        }
    }


    /**
     * A group's first row shows the letter header and also the contact itself, so the header takes
     * no contact's place.
     */
    inner class TabViewHolder(view: View) : RecyclerView.ViewHolder(view){
        fun bind(contacts: ContactsVO) {
            itemView.findViewById<TextView>(R.id.tabTV).text = "" + contacts.getFirstChar()
            itemView.findViewById<TextView>(R.id.nTV).text = contacts.name

            // Registered contacts get a disabled button, so only unregistered ones can be invited.
            if (contacts.isRegistered()) {
                itemView.findViewById<TextView>(R.id.iBtn).enabled= false
                itemView.findViewById<TextView>(R.id.iBtn).text = "已入驻"
            } else {
                itemView.findViewById<TextView>(R.id.iBtn).enabled= true
                itemView.findViewById<TextView>(R.id.iBtn).text = "邀请"
            }
            // The listener is set again on every bind, so a recycled view reports the contact now
            // bound to it.
            itemView.findViewById<TextView>(R.id.iBtn).onClick {
                onInviteClick?.invoke(contacts)
            }
        }
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view){
        fun bind(contacts: ContactsVO) {
            itemView.findViewById<TextView>(R.id.nameTV).text = contacts.name

            if (contacts.isRegistered()) {
                itemView.findViewById<TextView>(R.id.inviteBtn).enabled= false
                itemView.findViewById<TextView>(R.id.inviteBtn).text = "已入驻"
            } else {
                itemView.findViewById<TextView>(R.id.inviteBtn).enabled= true
                itemView.findViewById<TextView>(R.id.inviteBtn).text = "邀请"
            }
            itemView.findViewById<TextView>(R.id.inviteBtn).onClick {
                onInviteClick?.invoke(contacts)
            }
        }

    }


}
