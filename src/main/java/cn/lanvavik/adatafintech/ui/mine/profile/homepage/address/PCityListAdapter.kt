/*
 * A RecyclerView adapter that shows a fixed list of City names and highlights the row whose name
 * matches selectCity. Tapping a row stores that city as selectCity, tells onItemClickListener, and
 * rebinds every row so the highlight moves to it. Matching is by name, so two cities with equal
 * names would both highlight.
 */
package cn.lanvavik.adatafintech.ui.mine.profile.homepage.address

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.view.View
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.City
import org.jetbrains.anko.layoutInflater

class PCityListAdapter(private val cities: List<City>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Taken from the first parent seen in onCreateViewHolder; it stays null until a holder is
     * created.
     */
    var context: Context? = null
    /**
     * Null means no row is highlighted. A row click sets it, and it can also be assigned from
     * outside before binding.
     */
    var selectCity : City ? =null

    var onItemClickListener: ((City) -> Unit)? = null

    /**
     * A null parent yields a null holder, because nothing can be inflated without one.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return if (parent != null) {
            if (context == null) {
                context = parent.context
            }
            val inflater = parent.context?.layoutInflater
            val view = inflater!!.inflate(R.layout.item_city, parent, false)
            ItemViewHolder(view)
        } else {
            null
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever builds ItemViewHolder, so this cast holds for every holder
        // it created.
        val itemViewHolder = holder as ItemViewHolder
        itemViewHolder.setData(cities[position])
    }

    override fun getItemCount(): Int {
        return cities.size
    }


    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setData(city: City) {
            itemView.findViewById<TextView>(R.id.nameTV).text = city.name

            // Every branch sets isSelected explicitly because holders are recycled. Without that,
            // a reused row would keep an old highlight.
            if(selectCity!=null){
                if (city.name == selectCity!!.name){
                    itemView.findViewById<TextView>(R.id.nameTV).isSelected = true
                }else{
                    itemView.findViewById<TextView>(R.id.nameTV).isSelected = false
                }
            }else{
                itemView.findViewById<TextView>(R.id.nameTV).isSelected = false
            }


            // The listener is replaced on every bind so it captures the current city.
            // notifyDataSetChanged rebinds all rows, which clears the previous highlight.
            itemView.setOnClickListener {
                selectCity = city
                onItemClickListener?.invoke(city)
                notifyDataSetChanged()
            }
        }

    }

}
