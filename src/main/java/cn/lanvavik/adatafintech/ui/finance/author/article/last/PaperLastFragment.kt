/*
 * Shows a paged list of News items for the id passed in the fragment's arguments, with
 * pull-to-refresh at the top and load-more on scroll. Each load goes through
 * PaperLastPresenter.list, and the answer comes back through the ViewInterface callbacks below.
 * page holds the next page number to request: a refresh resets it to 1, and each successful load
 * moves it forward. list is shared with ArticleAdapter, so callbacks change it in place and then
 * notify the adapter.
 */
package cn.lanvavik.adatafintech.ui.finance.author.article.last

import android.content.Context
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
import kotlinx.android.synthetic.main.fragment_paper_last.*
import org.jetbrains.anko.toast

class PaperLastFragment : LiveneeqFragment(), PaperLastPresenter.ViewInterface {

    override val layoutId: Int = R.layout.fragment_paper_last

    var adapter: ArticleAdapter? = null
    lateinit var loadingMore: LoadingMore
    val presenter = PaperLastPresenter(this)
    /**
     * Next page to request; 1 means the response replaces the list instead of appending to it.
     */
    var page = 1
    var id: String = ""

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setUpView()
        this.setUpEvent()
    }

    private fun setUpView() {
        // id is read once here and sent with every request.
        id = BundleCompat.getString(arguments, "id", "")

        // The adapter holds this same list instance, so later in-place clear/addAll calls are what
        // it shows; assigning a new list to list would leave the adapter on the old one.
        adapter = ArticleAdapter(list)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this.activity as Context)

        refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                page = 1
                loadData()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Refresh is allowed only when the first item is fully visible, so a pull in the
                // middle of the list just scrolls.
                return (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
            }
        })

        // Requests the current page, which is 2 after the first page and 3 after one load-more.
        loadingMore = LoadingMore(recyclerView) {
            loadData()
        }

        // The delayed autoRefresh fires onRefreshBegin, so the first load uses the same page = 1
        // path as a manual pull.
        this.refreshLayout.postDelayed( object : Runnable {
            override fun run() {
                refreshLayout.autoRefresh()
            }
        },200)
    }

    private fun loadData() {
        presenter.list(id, page)
    }

    private fun setUpEvent() {
        adapter?.let {
            // Inside this lambda, it is the clicked item passed by the adapter, not the adapter
            // itself.
            it.setOnItemClick {
                gotoNewsDetail(
                        activity as Context,
                        "最新文章",
                        it.id,
                        it.authId ?: ""
                )
            }
        }

        adapter?.let {
            it.setOnClickCategory {
                gotoFinanceNewsList(activity as Context, Category(it.newsCategoryId, it.newsCategoryName))
            }
        }
    }

    override fun showTips(msg: String) {
        (activity as Context).toast(msg)
    }

    var list: MutableList<News> = arrayListOf()

    override fun onUpdate(result: List<News>) {
        // the first page is loaded, so the next request asks for page 2
        page = 2

        // Cleared and refilled in place so the adapter's reference stays valid.
        list.clear()
        list.addAll(result)
        adapter?.notifyDataSetChanged()

        this.refreshLayout.refreshComplete()
    }

    override fun onLoadMore(result: List<News>) {
        // For example, after page 2 is appended, page becomes 3 for the next load-more.
        page ++

        this.list.addAll(result)
        adapter?.notifyDataSetChanged()

        loadingMore.setLoading(false)
    }

    override fun onLoadMoreEnable(result: Boolean) {
        loadingMore.setHasMore(result)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Stops both spinners; load-more stays off until a later successful response turns it back on.
     */
    override fun onFail() {
        refreshLayout.refreshComplete()

        loadingMore.setLoading(false)
        loadingMore.setHasMore(false)

        adapter?.notifyDataSetChanged()
    }

}
