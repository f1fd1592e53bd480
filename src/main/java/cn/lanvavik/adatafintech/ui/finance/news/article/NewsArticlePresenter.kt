/*
 * Fetches the category list and paged article lists from FinanceModel and reports results to the
 * view by page index. Each article request asks for PAGE_SIZE * 2 items; a page-1 reply replaces
 * that page's list and a later page is appended, and in both cases the load-more flag is set first
 * from the reply size. Any failure shows a toast and then goes to the first-page or load-more
 * failure callback, chosen by the same page number.
 */
package cn.lanvavik.adatafintech.ui.finance.news.article

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.ModuleCategory
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.data.model.FinanceModel

/**
 * 文章列表
 *
 */
class NewsArticlePresenter : LiveneeqPresenter {
    private val view: NewsArticlePresenter.ViewInterface

    constructor(view: ViewInterface) : super(view) {
        this.view = view
    }

    interface ViewInterface : Presenter.BaseViewInterface {
        /**
         * 更新新闻列表
         *
         * @param news List<News>
         */
        fun updateNews(index: Int, news: List<News>)

        /**
         * 更新新闻失败
         */
        fun updateNewsFailure(index: Int)

        /**
         * 加载新闻列表
         *
         * @param news List<News>
         */
        fun loadMoreNews(index: Int, news: List<News>)

        /**
         * 加载新闻失败
         */
        fun loadMoreNewsFailure(index: Int)

        /**
         * 获取新闻顶部分类
         * @param categories List<ModuleCategory>
         */
        fun getCategories(categories: List<ModuleCategory>)

        /**
         * 获取新闻顶部分类失败
         */
        fun getCategoriesFailure()

        /**
         * 提示信息
         *
         * @param msg String
         */
        fun showTips(msg: String)

        /**
         * 启用上拉加载功能
         * @param enable Boolean
         */
        fun enableLoadmore(index:Int,enable: Boolean)
    }

    override fun getView() = view
    /**
     * 获取文章列表
     */
    fun getArticles(index: Int, newsCategoryId: String, page: Int) {
        // The page number alone decides replace versus append, so a refresh must pass 1.
        bind(FinanceModel.listNews(newsCategoryId, page, AppConfig.PAGE_SIZE * 2))
            .subscribe({

                if (page == 1) {
                    checkLoadMore(index,it.size)
                    view.updateNews(index, it)
                } else {
                    checkLoadMore(index,it.size)
                    view.loadMoreNews(index, it)
                }

            }, {
                // The toast text says the fetch failed and asks the user to try again later.
                view.showTips("获取失败，请稍后重试")
                if (page == 1) {
                    view.updateNewsFailure(index)
                } else {
                    view.loadMoreNewsFailure(index)
                }
            })
    }

    /**
     * 判断是否上拉加载
     * @param index Int
     * @param count Int
     */
    fun checkLoadMore(index: Int,count: Int) {
        // A full reply of PAGE_SIZE * 2 items keeps load-more on; any shorter reply, an empty one
        // included, turns it off for that page. The limit must equal the size requested in
        // getArticles.
        view.enableLoadmore(index,count >= AppConfig.PAGE_SIZE * 2)
    }

    /**
     * 获取分类
     */
    fun getCategories() {
        // The whole category list goes to the view, which picks out the tab matching its own
        // category.
        bind(FinanceModel.listNewsCategory())
            .subscribe({
                view.getCategories(it)
            }, {
                view.getCategoriesFailure()
            })
    }
}
