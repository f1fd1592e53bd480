/*
 * Runs a search screen whose mode comes from the fragment arguments: it either shows search
 * history and hot words or, when a result is needed, returns a chosen company to the calling
 * activity. Each edit to the search box gets a new request id, and searches are sent to
 * SearchPresenter after an 800 ms delay unless an immediate search was asked for. onSearchDone
 * takes results only if their id still matches the latest request. A click on a result opens a
 * news, video, company or user screen based on its module, or hands the company back with result
 * code 100. showViews keeps exactly one of four panels visible.
 */
package cn.lanvavik.adatafintech.ui.search

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.search.SearchResultItem
import cn.lanvavik.adatafintech.data.dto.search.SearchResultType
import cn.lanvavik.adatafintech.data.dto.video.VideoType
import cn.lanvavik.adatafintech.data.model.SearchModel
import cn.lanvavik.adatafintech.ui.gotoCompanyWebViewer
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.gotoNewsDetail
import cn.lanvavik.adatafintech.ui.gotoVideo

import kotlinx.android.synthetic.main.fragment_search.view.*

import org.jetbrains.anko.act
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.onClick

class SearchFragment: LiveneeqFragment(), SearchPresenter.ViewInterface {

    override val layoutId: Int = R.layout.fragment_search

    /**
     * When true, history and keywords are not loaded, and a company click returns the company
     * instead of opening it.
     */
    var needResult = false //选中点击时执行回调

    val presenter = SearchPresenter(this)

    //历史 Adapter
    val histList = arrayListOf<String>()
    /**
     * histAdapter holds this same list object, so refreshHistory refills it in place and then
     * notifies the adapter.
     */
    val histAdapter = HistoryAdapter(histList, presenter)

    //结果 Adapter
    val list = arrayListOf<SearchResultVO>()
    val adapter = SearchResultAdapter(list)

    /**
     * The "searchModule" argument can replace this; the value is passed to every presenter.search
     * call.
     */
    var searchModule = SearchResultType.TYPE_FIRST_NEWS

    var searchWord = ""

    var showAll = false //是否展示全部项

    var searchImmediately = false //需要立即搜索而无需延迟

    /**
     * Raised on every text change. Older responses whose id no longer matches are dropped in
     * onSearchDone.
     */
    var searchReqId = 0L

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //搜索模块
        searchModule = arguments.getString("searchModule", searchModule)
        showAll = arguments.getBoolean("showAll", false)
        needResult = arguments.getBoolean("needResult", false)
        searchWord = arguments.getString("word", "")
        // A passed word makes the first text change, caused by setEditTextText at the end of
        // onViewCreated, search without the 800 ms delay.
        searchImmediately = searchWord != ""

        this.view.returnButton.onClick {
            activity.finish()
        }

        if (showAll) {//显示所有项目，隐藏输入框
            this.view.searchEditText.visibility = View.INVISIBLE
            showViews(this.view.nullView)
            showKeyboard(false)
        } else {
            this.view.searchEditText.visibility = View.VISIBLE
            // needResult also forces showAll, so presenter.search is called with showAll set to
            // true.
            if (needResult) {//需要结果时，同样展示全部项
                showAll = true
                showViews(this.view.nullView)
            }
            showKeyboard(true)
        }

        if (!needResult) {
            //请求关键词
            presenter.getKeywords()

            //展示历史记录
            this.view.histRecyclerView.layoutManager = LinearLayoutManager(act)
            this.view.histRecyclerView.adapter = histAdapter

            //历史记录点击事件
            histAdapter.setOnItemClick {
                // The flag is set before the text changes, so the watcher searches at once and
                // then clears the flag.
                searchImmediately = true
                setEditTextText(it)
            }

            //清空历史按钮
            histAdapter.setOnClearHistoryClick {
                // Clears both the stored history and the list on screen.
                SearchModel.clearHistory()
                histList.clear()
                histAdapter.notifyDataSetChanged()
            }

            //接收热搜点击事件
            histAdapter.setOnHotWordClick {
                searchImmediately = true
                setEditTextText(it)
            }

            //刷新历史记录
            refreshHistory()
            showViews(this.view.histRecyclerView)

            //查看全部点击事件
            adapter.onShowAllClick = {
                showKeyboard(false)
                SearchActivity.start(activity, it.module, true, this.view.searchEditText.text.toString())
            }
        } else {
            this.view.histRecyclerView.layoutManager = LinearLayoutManager(act)
            this.view.histRecyclerView.adapter = histAdapter
        }

        this.view.recyclerView.layoutManager = LinearLayoutManager(act)
        this.view.recyclerView.adapter = adapter

        //结果点击事件
        adapter.onItemClick = { item ->
            val data = item.data as SearchResultItem
            when {
                // Modules that match none of these branches open nothing. After the when, the
                // trimmed box text is saved to history on every click.
                item.module == SearchResultType.TYPE_SANBAN_ARTICLE ||
                item.module == SearchResultType.TYPE_DAWENCHUANG ||
                item.module == SearchResultType.TYPE_DAZHIZHAO ||
                (item.module == SearchResultType.TYPE_ONLY_NEWS && !data.is_video())
                -> {
                    // Uses the first author's id, or "" when authors is null or empty.
                    val authorId = if (data.authors != null && data.authors!!.size > 0) data.authors!![0].id else ""
                    gotoNewsDetail(activity, "搜索", data.id, authorId)
                }
                item.module == SearchResultType.TYPE_SANBAN_VIDEO ||
                (item.module == SearchResultType.TYPE_ONLY_NEWS && data.is_video())
                -> {
                    // A video_type of 1 means LIVE. Otherwise a video_cat id of "1" means COMPANY
                    // and any other id means COLUMN. video_cat is asserted non-null here.
                    val videoType = if (data.video_type == 1) {
                        VideoType.LIVE
                    } else {
                        if (data.video_cat!!.id == "1") {
                            VideoType.COMPANY
                        } else {
                            VideoType.COLUMN
                        }
                    }
                    gotoVideo(activity, data.id, videoType)
                }
                item.module == SearchResultType.TYPE_ONLY_COMPANY -> {
                    if (needResult) {
                        showKeyboard(false)
                        val intent = Intent()
                        // The caller receives result code 100 with the "com" and "pinyin" extras.
                        // The company has an empty third field and an empty Category.
                        intent.putExtra("com", Company(data.id, data.company_name, "", data.company_code, Category("", "")))
                        intent.putExtra("pinyin", data.company_pinyin)
                        activity.setResult(100, intent)
                        activity.finish()
                    } else {
                        gotoCompanyWebViewer(activity, "搜索", Company(data.id, data.company_name, "", data.company_code, Category("", "")))
                    }
                }
                item.module == SearchResultType.TYPE_ONLY_USER -> {
                    gotoHomepage(activity, "搜索", data.id, data.user_from)
                }
            }
            SearchModel.history(this.view.searchEditText.text.toString().trim())
        }

        //输入框文字监听
        this.view.searchEditText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                val query = s.toString().trim()
                // reqId is captured before the delay. For example, typing "a" (id 1) and then "ab"
                // (id 2) within 800 ms sends both searches, but only the id 2 result can be shown.
                val reqId = ++searchReqId

                fun search() {
                    if (query != "") {
                        presenter.search(query, searchModule, reqId, showAll)
                    } else {
                        // An empty query never reaches the presenter. Because searchReqId was
                        // still raised, any pending older result is ignored.
                        refreshHistory()
                        if (!needResult) {
                            showViews(this@SearchFragment.view.histRecyclerView)
                        } else {
                            showViews(this@SearchFragment.view.nullView)
                        }
                    }
                }

                if (query != "") {
                    // wheelView is shown as soon as the text is non-empty, which covers the delay
                    // before results arrive.
                    showViews(this@SearchFragment.view.wheelView)
                }

                // Empty text is handled right away, so the history returns at once when the box is
                // cleared.
                if (searchImmediately || query == "") {
                    search()
                    searchImmediately = false
                } else {
                    //延时发起搜索
                    this@SearchFragment.view.searchEditText.postDelayed({
                        search()
                    }, 800)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // This runs after the watcher is attached, so setting the text starts the first search.
        if (searchWord != "") {
            setEditTextText(searchWord)
        }

    }

    /**
     * Every one of the four panels except the given view is set to INVISIBLE. A view outside this
     * set leaves all four hidden.
     */
    fun showViews(view: View) {
        for (v in arrayOf(this.view.wheelView, this.view.nullView, this.view.recyclerView, this.view.histRecyclerView)) {
            if (v == view) {
                v.visibility = View.VISIBLE
            } else {
                v.visibility = View.INVISIBLE
            }
        }
    }

    fun setEditTextText(word: String) {
        view.searchEditText.setText(word)
        // Puts the caret after the inserted word.
        view.searchEditText.setSelection(word.length)
    }

    override fun onSearchDone(results: List<SearchResultVO>, id: Long) {
        if (id == searchReqId) {//如果这个结果不是最新的，就不接收（搜索过程快速删除字符）
            // With no results, the old list stays in the adapter but hidden behind nullView.
            if (results.size == 0) {//没有结果，显示空结果提示
                showViews(view!!.nullView)
            } else {//显示结果列表
                list.clear()
                list.addAll(results)
                adapter.notifyDataSetChanged()
                showViews(view!!.recyclerView)
            }
        }
    }

    override fun onKeywordsDone(words: List<String>) {
        histAdapter.onKeywordsDone(words)
    }

    fun refreshHistory() {
        histList.clear()
        histList.addAll(presenter.getHistoryList())
        histAdapter.notifyDataSetChanged()
    }

    fun onBackPressed(): Boolean {
        // Always returns false.
        return false
    }

    fun showKeyboard(show: Boolean) {
        val imm = activity.inputMethodManager
        if (show) {
            // Focus is requested first so that showSoftInput has a focused view to attach the
            // keyboard to.
            view!!.searchEditText.requestFocus()
            imm.showSoftInput(view!!.searchEditText, 0)
        } else {
            imm.hideSoftInputFromWindow(view!!.searchEditText.windowToken, 0)
        }
    }

}
