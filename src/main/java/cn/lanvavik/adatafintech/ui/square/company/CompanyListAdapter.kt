/*
 * Shows a RecyclerView list of companies, each with optional stock quotes and an optional admin
 * user row with a follow button. CompanyListAdapter holds the list and the hasMore flag and picks
 * the row type from them; ItemViewHolder fills one row and sends clicks and avatar loading to
 * ItemListener. The adapter changes no follow state when a button is clicked. The host calls
 * onFollow or onUnfollow, which update the matching admins in the shared list and redraw the whole
 * list.
 */
package cn.lanvavik.adatafintech.ui.square.company

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.SectionsCompany
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.widget.AvatarImageView

import java.util.ArrayList

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

/**
 * Shows every entry in list, plus one footer row at the end while hasMore is true.
 */
class CompanyListAdapter(private val loginUser: User?, private val listener: ItemListener, val list:ArrayList<SectionsCompany> = arrayListOf()):RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {
    private var inflate: LayoutInflater? = null
    var isServerError: Boolean = false
    var page: Int = 1
    /**
     * When true, getItemCount adds the footer row and getItemViewType gives the last position to
     * it.
     */
    override var hasMore: Boolean = false

    companion object {
        private val TYPE_ITEM = 0
        private val TYPE_LOADING_MORE = 1
    }
    /**
     * Gets every user action and image load from the rows, so the adapter needs no view or network
     * logic.
     */
    interface ItemListener {
        fun onClickCompanyName(company: SectionsCompany)
        fun loadImage(view: ImageView, url: String)
        fun onClickUser(user: User)
        fun onClickFollow(user: User)
        fun onClickUnfollow(user: User)
    }

    /**
     * Returns no holder when the parent is null; the inflater is taken from the first parent's
     * context and kept for later calls.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        if (parent == null) return null
        inflate = inflate ?: parent.context.layoutInflater
        inflate?.let {
            if (viewType == TYPE_ITEM) {
                return ItemViewHolder(it.inflate(R.layout.item_square_companylist_item, parent, false), loginUser)
            } else {
                return LoadingMoreViewHolder(it.inflate(R.layout.view_footer_loadingmore, parent, false))
            }
        }
        return null
    }

    /**
     * Only item rows are bound, so the footer's position (list.size) never indexes list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ItemViewHolder) {
            holder.setData(list[position], listener)
        }
    }

    override fun getItemCount(): Int {
        // For example, 10 companies with hasMore gives 11 rows, and position 10 is the footer.
        return list.size + (if (hasMore) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        return if (hasMore && position == itemCount -1) TYPE_LOADING_MORE else TYPE_ITEM
    }

    /**
     * Finds views by id on each bind, and every branch sets visibility both ways so a recycled row
     * keeps no state from its last company.
     */
    private class ItemViewHolder(private val view: View, private val loginUser: User?): RecyclerView.ViewHolder(view) {
        fun setData(company: SectionsCompany, listener: CompanyListAdapter.ItemListener) {
            view.findViewById<TextView>(R.id.tvCompanyName).text = company.shortName
            view.findViewById<RelativeLayout>(R.id.layoutCompany).onClick { listener.onClickCompanyName(company) }
            // The stock block shows only when a quote object exists and the code is non-empty;
            // otherwise the summary text shows in its place.
            if (company.stock != null && !company.code.isNullOrEmpty()) { //股票
                view.findViewById<RelativeLayout>(R.id.layoutStock).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tvCompanyDescribe).visibility = View.GONE

                var tvPchgText = company.stock?.pchg ?: "--"
                var tvChgText = company.stock?.chg ?: "--"
                var tvNewest = company.stock?.newest ?: "--"
                // A missing value and a lone "-" from the quote both show as "--".
                if (tvPchgText == "-") { tvPchgText = "--" }
                if (tvChgText == "-") { tvChgText = "--" }
                if (tvNewest == "-") { tvNewest = "--" }
                view.findViewById<TextView>(R.id.tvStockPChange).text = tvPchgText
                view.findViewById<TextView>(R.id.tvStockChange).text = tvChgText
                view.findViewById<TextView>(R.id.tvStockCount).text = tvNewest
                var color = view.resources.getColor(R.color.gray20)
                // The colour comes from chg alone and is applied to all three quote fields, for
                // example "1.25" is red, "-0.3" is green, and "0", "" or text that fails to parse
                // stay gray20.
                if (company.stock?.chg != null && company.stock!!.chg!!.isNotEmpty()) {
                    // an unparsable change is treated as no change
                    var num = 0.0
                    try {
                        num = company.stock!!.chg!!.toDouble()
                    } catch (e: Exception) {
                    }
                    if (num > 0) {
                        color = view.resources.getColor(R.color.red)
                    } else if (num < 0) {
                        color = view.resources.getColor(R.color.green)
                    }
                }
                view.findViewById<TextView>(R.id.tvStockCount).textColor = color
                view.findViewById<TextView>(R.id.tvStockPChange).textColor = color
                view.findViewById<TextView>(R.id.tvStockChange).textColor = color
            } else { //非股票
                view.findViewById<RelativeLayout>(R.id.layoutStock).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvCompanyDescribe).visibility = View.VISIBLE
            }

            view.findViewById<TextView>(R.id.tvCompanyCode).text = "代码：${company.code}"
            view.findViewById<TextView>(R.id.tvCompanyDescribe).text = company.summary

            // The admin row hides when there is no admin or the admin has no id.
            if (company.admin?.id == null) {
                view.findViewById<RelativeLayout>(R.id.layoutUser).visibility = View.GONE
            } else {
                view.findViewById<RelativeLayout>(R.id.layoutUser).visibility = View.VISIBLE
                // The avatar is loaded through the listener only when a URL exists.
                company.admin!!.avatar?.let {
                    listener.loadImage(view.findViewById<AvatarImageView>(R.id.ivUserPortrait),company.admin!!.avatar!!)
                }
                view.findViewById<AvatarImageView>(R.id.ivUserPortrait).setIsAuth(company.admin?.isIdentified ?: false)
                view.findViewById<TextView>(R.id.tvUserName).text = company.admin!!.realname

                // The job title shows in square brackets only when it is non-empty.
                if (company.admin!!.position?.isNotEmpty() == true) {
                    view.findViewById<TextView>(R.id.tvUserJobTitle).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvUserJobTitle).text = "[${company.admin!!.position ?: ""}]"
                } else {
                    view.findViewById<TextView>(R.id.tvUserJobTitle).visibility = View.GONE
                }

                view.findViewById<RelativeLayout>(R.id.layoutUser).onClick { listener.onClickUser(company.admin!!) }
                // The follow button is hidden on rows whose admin is the logged-in user.
                if (isLoginUsers(company.admin!!.id)) {
                    view.findViewById<TextView>(R.id.tvUserFollow).visibility = View.GONE
                } else {
                    view.findViewById<TextView>(R.id.tvUserFollow).visibility = View.VISIBLE
                    // A selected button marks an existing follow, and its text tells a mutual
                    // follow from a one-way one; clicking it asks to unfollow, while the
                    // unselected button asks to follow.
                    if (company.admin!!.isMeFollow) {
                        view.findViewById<TextView>(R.id.tvUserFollow).isSelected = true

                        if (company.admin!!.isHimfollowMe) {
                            view.findViewById<TextView>(R.id.tvUserFollow).text = "相互关注"
                        } else {
                            view.findViewById<TextView>(R.id.tvUserFollow).text = "已关注"
                        }
                        view.findViewById<TextView>(R.id.tvUserFollow).onClick { listener.onClickUnfollow(company.admin!!) }

                    } else {
                        view.findViewById<TextView>(R.id.tvUserFollow).isSelected = false
                        view.findViewById<TextView>(R.id.tvUserFollow).text = "+ 关注"
                        view.findViewById<TextView>(R.id.tvUserFollow).onClick { listener.onClickFollow(company.admin!!) }
                    }
                }

            }
        }

        /**
         * A null admin id never matches, and a null login user never matches a non-null id, so
         * both give false.
         */
        private fun isLoginUsers(userid: String?): Boolean {
            return if (userid == null) false else if (userid == loginUser?.id) true else false
        }
    }
    private inner class LoadingMoreViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun setData(company: SectionsCompany) {

        }
    }
    /**
     * Marks every company whose admin has this id, because one user can be admin of several
     * companies. The whole list then redraws since the positions aren't tracked, and the
     * mutual-follow flag is left as it was.
     */
    fun onFollow(usersId: String) {
        for (item in list) {
            if (usersId == item.admin?.id) {
                item.admin?.isMeFollow = true
            }
        }
        notifyDataSetChanged()
    }
    /**
     * Does the same as onFollow, clearing the follow flag on every match.
     */
    fun onUnfollow(usersId: String) {
        for (item in list) {
            if (usersId == item.admin?.id) {
                item.admin?.isMeFollow = false
            }
        }
        notifyDataSetChanged()
    }

}
