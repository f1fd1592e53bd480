/*
 * Shows a module category's articles as one or more RecyclerView pages in a ViewPager, with a
 * bottom tab row when the category has child categories. Once the view exists, init installs the
 * pager adapter and pull-to-refresh handler and then asks the presenter for categories. The reply
 * builds one adapter/RecyclerView pair per child, or a single pair for the category itself, each
 * with a LoadingMore scroll trigger, and then starts a refresh of page 0. The lists views and
 * loadingMores are filled in the same order, so one page index addresses both, and every presenter
 * callback carries that index back.
 */
package cn.lanvavik.adatafintech.ui.finance.news.article

import android.content.Context
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.ModuleCategory
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.ui.gotoNewsDetail
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.widget.refresh.SimpleRefreshLayout
import cn.lanvavik.adatafintech.widget.viewpager.NoScrollViewPager

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

/**
 * 文章列表
 *
 */
class NewsArticleFragment : LiveneeqFragment(),
    NewsArticlePresenter.ViewInterface {
    private val layoutRes = R.layout.fragment_finance_headlines_article_list
    /**
     * Child categories of the matched tab; null when it has none, in which case every request
     * falls back to currentCategory's id.
     */
    var categoryChilds: List<Category>? = null
    /**
     * Read from the "category" argument in init; its id selects the matching tab and is the
     * fallback category id for requests.
     */
    var currentCategory: ModuleCategory? = null
    val presenter: NewsArticlePresenter = NewsArticlePresenter(this)
    override val layoutId: Int get() = layoutRes
    /**
     * Holds only the tab TextViews, in page order; the dividers added between them in bottomLayout
     * are not kept here, so an index here is a page index, not a bottomLayout child index.
     */
    val bottomViews: MutableList<TextView>? = arrayListOf()
    /**
     * One adapter and RecyclerView per page; the pager adapter, the refresh handler and all
     * presenter callbacks index into this list.
     */
    val views: MutableList<Pair<NewsArticleAdapter, RecyclerView>> = arrayListOf()
    /**
     * Entry i belongs to page i because createRecyclerView appends here and its caller then
     * appends to views, one page at a time.
     */
    var loadingMores: MutableList<LoadingMore> = mutableListOf()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // The fragment must be created with arguments; currentCategory is dereferenced with !!
        // when building requests and opening details.
        currentCategory = arguments!!.getSerializable("category") as ModuleCategory?

        view!!.findViewById<NoScrollViewPager>(R.id.viewPager).adapter =
                object : PagerAdapter() {
                    // Pages are prebuilt, so the same RecyclerView instance is added back whenever
                    // the pager asks for that position.
                    override fun instantiateItem(container: ViewGroup?, position: Int): Any? {
                        val view = views[position].second
                        container?.addView(view)
                        return view
                    }

                    override fun isViewFromObject(view: View?, `object`: Any?) = view == `object`

                    override fun getCount() = views.size

                    override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
                        if (`object` is View) {
                            container?.removeView(`object`)
                        }
                    }
                }


        this.view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).setPtrHandler(object :
            PtrHandler {
            // Pull-to-refresh starts only when the current page's first item is fully visible, or
            // when its list is empty, and never before there is a page. Otherwise it would take the
            // gesture away from scrolling up.
            override fun checkCanDoRefresh(
                frame: PtrFrameLayout?,
                content: View?,
                header: View?
            ) = views.isNotEmpty() && ((views[view!!.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem].second.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0 || views[view!!.findViewById<NoScrollViewPager>(
                R.id.viewPager
            ).currentItem].first.list.size <= 0)

            // Reloads the visible page from page 1: page is reset, page++ passes 1 and leaves 2
            // for the next load-more.
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                val index = view!!.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem
                views[index].first.page = 1
                loadData(
                    index, categoryChilds?.get(index)?.id
                        ?: currentCategory!!.id, views[index].first.page++
                )
            }
        })
        // Pages are created only when categories arrive in getCategories; until then views is
        // empty, so the pager has no items and checkCanDoRefresh returns false.
        presenter.getCategories()
    }

    /**
     * Builds pages only for the tab whose id equals currentCategory's id and whose isArticle is 1;
     * other tabs are skipped. With children, each child gets a tab, a divider and a page, and tab
     * 0 is highlighted; without children, one page is built. autoRefresh then runs onRefreshBegin,
     * which loads page 1 of item 0.
     */
    override fun getCategories(tabs: List<ModuleCategory>) {
        if (tabs != null) {
            for (tab in tabs) {
                if (currentCategory?.id == tab.id && tab.isArticle == 1) {
                    if ((tab.childs?.size ?: 0) > 0) {
                        // Set before the loop so createRecyclerView finds the child id by index.
                        categoryChilds = tab.childs
                        view!!.findViewById<LinearLayout>(R.id.bottomLayout).visibility =
                                View.VISIBLE
                        // ref is the page index given to createRecyclerView and to the tab's click
                        // handler, so tab i always opens page i.
                        var ref = 0
                        tab.childs?.forEach {
                            val view = createBottomTabView(ref, it)
                            this.view!!.findViewById<LinearLayout>(R.id.bottomLayout).addView(view)
                            this.view!!.findViewById<LinearLayout>(R.id.bottomLayout)
                                .addView(createVerticalLine())
                            bottomViews?.add(view)
                            val adapter = createAdapter()
                            val recyclerView =
                                createRecyclerView(ref++, adapter)
                            views.add(Pair(adapter, recyclerView))
                        }
                        bottomViews?.get(0)?.textColor =
                                resources.getColor(R.color.blue)

                    } else {
                        val adapter = createAdapter()
                        val recyclerView =
                            createRecyclerView(0, adapter)
                        views.add(Pair(adapter, recyclerView))
                    }
                    this.view!!.findViewById<NoScrollViewPager>(R.id.viewPager).adapter!!.notifyDataSetChanged()
                    this.view!!.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 0
                    this.view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).autoRefresh()
                }
            }
        }
    }

    private fun createAdapter() = NewsArticleAdapter(object : NewsArticleAdapter.ItemListener {
        override fun onClick(news: News) {
            // A null authId is passed on as an empty string.
            activity.gotoNewsDetail(currentCategory!!.name, news.id, news.authId ?: "")
        }
    })

    /**
     * Page 0 is not loaded here because the autoRefresh in getCategories loads it; any other page
     * requests its adapter's current page at creation and advances it. The LoadingMore callback
     * later requests the next page with the same index and category id.
     */
    private fun createRecyclerView(index: Int, adapter: NewsArticleAdapter): RecyclerView {
        val recyclerView = RecyclerView(activity as Context)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        if (index != 0) {
            loadData(index, categoryChilds?.get(index)?.id ?: currentCategory!!.id, adapter.page++)
        }

        loadingMores.add(LoadingMore(recyclerView) {
            loadData(index, categoryChilds?.get(index)?.id ?: currentCategory!!.id, adapter.page++)
        })
        return recyclerView
    }

    private fun loadData(index: Int, categoryId: String, page: Int) {
        presenter.getArticles(index, categoryId, page)
    }

    /**
     * One-pixel-wide divider, inset 14dp at the top and 10dp at the bottom, added after every tab.
     */
    private fun createVerticalLine(): View {
        val view = View(activity)
        val param =
            LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
        param.topMargin = activity.dip(14)
        param.bottomMargin = activity.dip(10)
        view.layoutParams = param
        view.backgroundColor = resources.getColor(R.color.headlines_news_artical_divider_color)
        return view
    }

    /**
     * Weight 1 makes the tabs share the width of bottomLayout equally.
     */
    private fun createBottomTabView(index: Int, category: Category): TextView {
        val bottomTv = TextView(activity)
        val param =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f
            )
        bottomTv.layoutParams = param
        bottomTv.text = category.name
        bottomTv.textSize = 16f
        bottomTv.gravity = Gravity.CENTER
        bottomTv.backgroundColor = bottomTv.resources.getColor(R.color.white)
        bottomTv.textColor =
                bottomTv.resources.getColor(R.color.gray_text)

        // Switches page without animation, then greys every tab and marks this one blue, so one
        // tab is highlighted at a time.
        bottomTv.setOnClickListener {
            view!!.findViewById<NoScrollViewPager>(R.id.viewPager).setCurrentItem(index, false)
            bottomViews?.forEach {
                it.textColor =
                        bottomTv.resources.getColor(R.color.gray_text)
            }
            bottomTv.textColor = bottomTv.resources.getColor(R.color.blue)
        }
        return bottomTv
    }

    /**
     * A first-page reply replaces the list. hasMore was already set by the presenter's
     * enableLoadmore call for this page.
     */
    override fun updateNews(index: Int, news: List<News>) {
        views[index].first.list.clear()
        views[index].first.list.addAll(news)
        views[index].second.adapter?.notifyDataSetChanged()
        loadingMores[index].loading = false
        // Ends the pull-to-refresh started by onRefreshBegin.
        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    /**
     * Appends the reply to the page's existing items and clears the loading flag set for this
     * page.
     */
    override fun loadMoreNews(index: Int, news: List<News>) {
        views[index].first.list.addAll(news)
        views[index].second.adapter?.notifyDataSetChanged()
        loadingMores[index].loading = false
    }


    override fun showTips(msg: String) {
        activity.toast(msg)
    }

    override fun getCategoriesFailure() {

    }

    /**
     * On a first-page failure the existing list is left as it was; only the loading flag and the
     * refresh are ended.
     */
    override fun updateNewsFailure(index: Int) {
        loadingMores[index].loading = false
        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    override fun loadMoreNewsFailure(index: Int) {
        // The page counter was advanced when the request went out; step it back so the next
        // load-more asks for the failed page again.
        views[index].first.page--
        loadingMores[index].loading = false
    }

    /**
     * Called by the presenter before updateNews or loadMoreNews, with the result of its reply-size
     * check.
     */
    override fun enableLoadmore(index: Int, enable: Boolean) {
        loadingMores[index].hasMore = enable
    }
}
