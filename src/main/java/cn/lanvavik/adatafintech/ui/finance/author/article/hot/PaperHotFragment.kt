/*
 * Shows a paged list of hot articles for the id taken from the fragment arguments, with
 * pull-to-refresh and load-more. A refresh resets page to 1 and asks the presenter for data. The
 * presenter answers with onUpdate for page 1 or onLoadMore for later pages, followed by
 * onLoadMoreEnable. The fragment and its adapter share one list, which is changed in place and
 * then redrawn with notifyDataSetChanged.
 */
package cn.lanvavik.adatafintech.ui.finance.author.article.hot

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.ui.gotoFinanceNewsList
import cn.lanvavik.adatafintech.ui.gotoNewsDetail
import cn.lanvavik.adatafintech.ui.finance.detail.ArticleAdapter
import cn.lanvavik.adatafintech.util.BundleCompat
import cn.lanvavik.adatafintech.util.LoadingMore

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.fragment_paper_hot.*

import org.jetbrains.anko.toast

class PaperHotFragment : LiveneeqFragment(), PaperHotPresenter.ViewInterface {
    override val layoutId: Int = R.layout.fragment_paper_hot

    val presenter = PaperHotPresenter(this)

    /**
     * This is the next page to request. A refresh sets it to 1, onUpdate moves it to 2, and each
     * onLoadMore adds 1, so after the first page and two more loads it holds 4.
     */
    var page = 1
    var id = ""
    var adapter: ArticleAdapter? = null
    /**
     * The adapter holds this same instance, so results are copied into it rather than assigned to
     * it.
     */
    var list: MutableList<News> = arrayListOf()
    lateinit var loadingMore: LoadingMore

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        id = BundleCompat.getString(arguments, "id", "")
        adapter = ArticleAdapter(list)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        refreshLayout.setPtrHandler(object : PtrHandler {
            // Pull-to-refresh only while the list is scrolled to the top
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Resetting page makes the presenter treat the response as a first page, which
                // replaces the list.
                page = 1
                loadData()
            }
        })
        // The load-more callback reuses loadData with the current page, which onUpdate or
        // onLoadMore has already advanced.
        loadingMore = LoadingMore(recyclerView) { loadData() }
        // The first load comes from this delayed auto-refresh, which goes through onRefreshBegin,
        // so it always starts at page 1.
        refreshLayout.postDelayed({ refreshLayout.autoRefresh() }, 200)
    }

    private fun loadData() {
        presenter.list(id, page)
    }

    private fun setUpEvent() {
        adapter?.setOnItemClick {
            gotoNewsDetail(activity, "最新文章", it.id, it.authId ?: "")
        }
        adapter?.setOnClickCategory {
            val category = Category(it.newsCategoryId, it.newsCategoryName)
            gotoFinanceNewsList(activity, category)
        }
    }

    /**
     * Replaces everything with the first page and ends the pull-to-refresh indicator.
     */
    override fun onUpdate(result: List<News>) {
        page = 2
        list.clear()
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        refreshLayout.refreshComplete()
    }

    /**
     * Appends the next page and clears LoadingMore's loading state.
     */
    override fun onLoadMore(result: List<News>) {
        page += 1
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        loadingMore.setLoading(false)
    }

    override fun onLoadMoreEnable(result: Boolean) {
        loadingMore.setHasMore(result)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Stops both indicators and turns off further paging, so a pull-to-refresh is the remaining
     * way to reload.
     */
    override fun onFail() {
        refreshLayout.refreshComplete()
        loadingMore.setLoading(false)
        loadingMore.setHasMore(false)
        adapter?.notifyDataSetChanged()
    }

    override fun showTips(msg: String) {
        activity.toast(msg)
    }

}
