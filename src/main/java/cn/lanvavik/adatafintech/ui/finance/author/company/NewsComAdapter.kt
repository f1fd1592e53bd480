/*
 * Shows AuthCom companies in a RecyclerView, one row each with the name, the code and a follow
 * toggle button. Rows are drawn from the caller's mutable list. Taps go out through three optional
 * callbacks, so the adapter itself never changes follow state on a tap. The caller then passes the
 * updated company to itemChangeState, which copies the flag into the list and redraws every row.
 */
package cn.lanvavik.adatafintech.ui.finance.author.company

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.AuthCom

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class NewsComAdapter(private val list: MutableList<AuthCom>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until the first onCreateViewHolder call, then holds that parent's context.
     */
    var context:Context?=null
    var onItemClick: ((AuthCom) -> Unit)? = null
    var onFollowItemClick: ((AuthCom) -> Unit)? = null
    var onRemoveItemClick: ((AuthCom) -> Unit)? = null

    /**
     * A null parent yields a null holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        var holder:RecyclerView.ViewHolder? =null
        parent?.apply {
            if(this@NewsComAdapter.context==null){
                this@NewsComAdapter.context=parent.context
            }
            holder=ItemViewHolder(parent.context.layoutInflater.inflate(R.layout.item_news_com,parent,false))
        }

        return holder
    }

    /**
     * A null company does nothing. Rows match on companyId, and notifyDataSetChanged rebinds every
     * row, so each button's label and handler follow the new flag.
     */
    fun itemChangeState(company: AuthCom?){
        company?.also {
            // only the first entry with the same company id is updated
            for (item in list) {
               if( item.companyId==company.companyId){
                   item.isMeFollowing=company.isMeFollowing
                   break
               }
            }
            notifyDataSetChanged()

        }
    }

    override fun getItemCount(): Int {
       return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when(holder){
            is ItemViewHolder->holder.bind(list[position])
        }

    }

  inner  class ItemViewHolder(view:View):RecyclerView.ViewHolder(view){
        fun bind(company: AuthCom){
            itemView.findViewById<TextView>(R.id.companyTV).text=company.companyName
            // The literal text "null" also counts as no code, so it shows the placeholder.
            if(company.companyCode.isNullOrEmpty()||company.companyCode.equals("null")){
                itemView.findViewById<TextView>(R.id.codeTV).text="代码:暂无"
            }else{
                itemView.findViewById<TextView>(R.id.codeTV).text="代码:${company.companyCode}"
            }


            // The listener is reassigned on every bind because holders are recycled. A followed
            // row fires onRemoveItemClick; any other row fires onFollowItemClick.
            if(company.isMeFollowing){
                itemView.findViewById<TextView>(R.id.stateBtn).isSelected=true
                itemView.findViewById<TextView>(R.id.stateBtn).text="已关注"
                itemView.findViewById<TextView>(R.id.stateBtn).onClick {
                    onRemoveItemClick?.invoke(company)
                }
            }else{
                itemView.findViewById<TextView>(R.id.stateBtn).isSelected=false
                itemView.findViewById<TextView>(R.id.stateBtn).text="+ 关注"
                itemView.findViewById<TextView>(R.id.stateBtn).onClick {
                    onFollowItemClick?.invoke(company)
                }
            }


          // A tap anywhere on the row except the button goes to onItemClick.
          itemView.onClick {
              onItemClick?.invoke(company)

          }
        }
    }

}
