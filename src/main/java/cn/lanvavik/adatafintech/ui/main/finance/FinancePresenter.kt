/*
 * Loads the finance screen's banner, its "latest" and "hot" news lists and its module categories
 * through RoadshowModel and FinanceModel, and pushes each result or failure to a ViewInterface.
 * Each request is wrapped in bind before it is subscribed. Every news list has a refresh call for
 * the first page and a loadmore call that takes the last news and video ids as a cursor. After
 * each page, load-more is switched on only when the page came back full.
 */
package cn.lanvavik.adatafintech.ui.main.finance

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.ModuleCategory
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.data.dto.NewsOrderBy
import cn.lanvavik.adatafintech.data.dto.RoadshowBanner
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.FinanceModel
import cn.lanvavik.adatafintech.data.model.RoadshowModel
import cn.lanvavik.adatafintech.util.log
import java.util.concurrent.TimeUnit

class FinancePresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    enum class NetDataType {
        Banner,
        CompanyCategory,
        VideoCategory,
        TopVideo
    }

    /**
     * The view must handle a refresh and loadmore pair for each news list, with a failure callback
     * for each and a switch that turns paging on or off; onError receives a readable message, a
     * NetDataType tag and the throwable.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun refreshBanner(banners: List<RoadshowBanner>)
        fun refreshNewsByLatest(news: News.Companion.PageData)
        fun refreshNewsByLatestFailure()

        fun enableLoadmoreNewsByLatest(enable: Boolean)

        fun loadmoreNewsByLatest(news: News.Companion.PageData)

        fun loadmoreNewsByLatestFailure()

        fun enableLoadmoreNewsByHot(enable: Boolean)

        fun refreshModules(modules: List<ModuleCategory>)

        fun refreshNewsByHot(news: News.Companion.PageData)

        fun refreshNewsByHotFailure()

        fun loadmoreNewsByHot(news: News.Companion.PageData)

        fun loadmoreNewsByHotFailure()

        fun onError(message: String, netDataType: NetDataType, throwable: Throwable)
    }

    fun loadBanner() {
        bind(RoadshowModel.listBanner()).subscribe({
            // An empty banner list is only logged, so refreshBanner is never called with an empty
            // list.
            if (it.isEmpty()) {
                log("数据为空")
            } else {
                view.refreshBanner(it)
            }
        }, {
            // ApiException failures are reported as server errors, and any other throwable is
            // reported as an unknown error.
            when (it) {
                is ApiException -> view.onError("服务器错误", NetDataType.Banner, it)
                else -> view.onError("未知错误", NetDataType.Banner, it)
            }
        })
    }

    fun refreshNewsByLatest() {
        // No last ids are passed here, so the first page is requested with the model's default
        // cursor.
        bind(FinanceModel.listTopNews(NewsOrderBy.new_, pageSize = AppConfig.PAGE_SIZE)).subscribe({
            view.refreshNewsByLatest(it)
            // If PAGE_SIZE is 10, a page of 10 items turns load-more on, and a page of 7 turns it
            // off because the list has no more entries.
            view.enableLoadmoreNewsByLatest(it.data.size >= AppConfig.PAGE_SIZE)
        }, {
            log(it)
            // The list-specific failure callback runs before the generic onError, which lets the
            // view end its refresh state first.
            view.refreshNewsByLatestFailure()
            when (it) {
                is ApiException -> view.onError("服务器错误", NetDataType.Banner, it)
                else -> view.onError("未知错误", NetDataType.Banner, it)
            }
        })
    }

    /**
     * The ids of the last news item and the last video item already shown tell listTopNews where
     * the next page starts; both default to an empty string.
     */
    fun loadmoreNewsByLatest(lastNewsId:String="", lastVideoId:String="") {
        // The 300 ms delay holds back the emission of the next page before the view receives it.
        bind(FinanceModel.listTopNews(NewsOrderBy.new_, lastNewsId, lastVideoId, AppConfig.PAGE_SIZE)
                .delay(300, TimeUnit.MILLISECONDS)
                )
                .subscribe({
            view.loadmoreNewsByLatest(it)
            view.enableLoadmoreNewsByLatest(it.data.size >= AppConfig.PAGE_SIZE)
        }, {
            log(it)
            view.loadmoreNewsByLatestFailure()
            when (it) {
                is ApiException -> view.onError("服务器错误", NetDataType.Banner, it)
                else -> view.onError("未知错误", NetDataType.Banner, it)
            }
        })
    }

    fun refreshNewsByHot() {
        // Same flow as refreshNewsByLatest, but ordered by NewsOrderBy.hot, and it drives the
        // hot-list callbacks.
        bind(FinanceModel.listTopNews(NewsOrderBy.hot, pageSize = AppConfig.PAGE_SIZE)).subscribe({
            view.refreshNewsByHot(it)
            view.enableLoadmoreNewsByHot(it.data.size >= AppConfig.PAGE_SIZE)
        }, {
            view.refreshNewsByHotFailure()
            log(it)
            when (it) {
                is ApiException -> view.onError("服务器错误", NetDataType.Banner, it)
                else -> view.onError("未知错误", NetDataType.Banner, it)
            }
        })
    }

    fun loadmoreNewsByHot(lastNewsId:String="", lastVideoId:String="") {
        // Same paging flow as loadmoreNewsByLatest, with hot ordering and the same 300 ms delay.
        bind(FinanceModel.listTopNews(NewsOrderBy.hot, lastNewsId, lastVideoId, AppConfig.PAGE_SIZE)
                .delay(300, TimeUnit.MILLISECONDS)
        ).subscribe({
            view.loadmoreNewsByHot(it)
            view.enableLoadmoreNewsByHot(it.data.size >= AppConfig.PAGE_SIZE)
        }, {
            log(it)
            view.loadmoreNewsByHotFailure()
            when (it) {
                is ApiException -> view.onError("服务器错误", NetDataType.Banner, it)
                else -> view.onError("未知错误", NetDataType.Banner, it)
            }
        })
    }

    fun loadNewsCategory() {
        // A failure here is only logged, and the view is not notified.
        bind(FinanceModel.listNewsCategory()).subscribe({
            view.refreshModules(it)
        }, {
            log(it)
        })
    }

}
