/*
 * Runs the investor search screen: typed text is debounced, sent through the presenter, and the
 * results fill a list shared with SearchInvestorAdapter. loadData starts every request; page 1
 * hides the list and shows the progress wheel, while later pages are asked for by LoadingMore as
 * the user scrolls. The presenter answers through onUpdate for page 1, which replaces the list and
 * resets page to 2, onLoadmore for later pages, which appends and advances page, or onFail. A page
 * holding at least 20 users is taken to mean more may follow.
 */
package cn.lanvavik.adatafintech.ui.square.investor.search

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.util.LoadingMore

import com.joanzapata.iconify.widget.IconTextView
import com.pnikosis.materialishprogress.ProgressWheel

import org.jetbrains.anko.onClick

class SearchInvestorFragment : LiveneeqFragment(), SearchInvestorPresenter.ViewInterface {
    override val layoutId = R.layout.fragment_search_investor
    val title = "搜索"
    var adapter: SearchInvestorAdapter? = null
    val presenter = SearchInvestorPresenter(this)
    /**
     * The adapter reads this same list, so every change here is followed by notifyDataSetChanged.
     */
    val list: MutableList<User> = arrayListOf()
    lateinit var loadingMore: LoadingMore
    /**
     * Next page number for load-more requests, not the page last shown.
     */
    var page = 1

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        setReturnTitle("找投资人")
        adapter = SearchInvestorAdapter(list)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
    }

    private fun setUpEvent() {
        view!!.findViewById<IconTextView>(R.id.returnButton).onClick {
            activity!!.finish()
        }
        view!!.findViewById<EditText>(R.id.inputET).addTextChangedListener(object : TextWatcher{
            // Set on every keystroke. Each delayed check compares the text it was posted with
            // against the current text, so only the last one within 800 ms searches.
            var isChanging = false
            override fun afterTextChanged(s: Editable) {
                val typed = s.toString()
                // Search only once typing has paused
                view!!.findViewById<EditText>(R.id.inputET).postDelayed({
                    if(typed == s.toString()){
                        // Trimmed first, so input of only spaces clears the results instead of
                        // searching.
                        val text = s.trim().toString()
                        if(text.isNotEmpty()){
                            loadData(text, 1)
                        }else{
                            // Clears the rows without touching nullView or the progress wheel.
                            list.clear()
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }, 800)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isChanging = true
            }
        })
        // Uses the current input text and page, so after a first page arrives this asks for page
        // 2.
        loadingMore = LoadingMore(view!!.findViewById<RecyclerView>(R.id.recyclerView)) {
            loadData(view!!.findViewById<EditText>(R.id.inputET).text.trim().toString(), page)
        }
        // Passes this fragment's title to gotoHomepage along with the user's id and userFrom.
        adapter?.onItemClick = {
            user -> gotoHomepage(activity!!, title, user.id, user.userFrom)
        }
        view!!.findViewById<TextView>(R.id.cancleBtn).onClick {
            view!!.findViewById<EditText>(R.id.inputET).setText("")
        }
    }

    override fun showTips(msg: String) {
    }

    override fun onUpdate(result: List<User>){
        // Page 1 has just loaded, so the next load-more asks for page 2.
        page = 2
        list.clear()
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        view!!.findViewById<ProgressWheel>(R.id.progress).visibility = View.GONE
        // Fewer than 20 users means the search is exhausted, so no footer is shown; exactly 20
        // keeps the footer and lets scrolling ask for more.
        if (list.size < 20) {
            loadingMore.hasMore = false
            loadingMore.loading = false
        } else {
            loadingMore.hasMore = true
            loadingMore.loading = false
        }
        // When empty, only nullView is shown; the RecyclerView stays hidden from loadData.
        if(list.size == 0){
            view!!.findViewById<TextView>(R.id.nullView).visibility = View.VISIBLE
        } else{
            view!!.findViewById<TextView>(R.id.nullView).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
    }

    override fun onLoadmore(result: List<User>) {
        // Advanced first, so after page 2 arrives the next request is page 3.
        page++
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        view!!.findViewById<ProgressWheel>(R.id.progress).visibility = View.GONE
        // Tests this page's size rather than the whole list, since the list grows across pages.
        if (result.size < 20) {
            loadingMore.hasMore = false

        } else {
            loadingMore.hasMore = true
        }
        loadingMore.loading = false
        adapter?.notifyDataSetChanged()
    }

    override fun onFail() {
        view!!.findViewById<ProgressWheel>(R.id.progress).visibility = View.GONE
        // Clearing hasMore removes the footer, so scrolling stops requesting more after a failure.
        loadingMore.hasMore = false
        loadingMore.loading = false
        adapter?.notifyDataSetChanged()
        if(list.size == 0){
            view!!.findViewById<TextView>(R.id.nullView).visibility = View.VISIBLE
        } else{
            view!!.findViewById<TextView>(R.id.nullView).visibility = View.GONE
            // loadData hid the list for a fresh search; the results still held show again.
            view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
    }

    fun loadData(name: String, page: Int){
        // Only a fresh search hides the list; load-more pages keep it visible while the footer row
        // shows progress.
        if(page == 1) {
            view!!.findViewById<ProgressWheel>(R.id.progress).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.nullView).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }

        // Returns at once; the results come back later through onUpdate, onLoadmore or onFail.
        presenter.searchInvestor(name, page)
    }
}
