/*
 * Loads paged video lists from RoadshowModel into two lists, a Witness list fetched with
 * listVideoByWatchlive and a Column list fetched with listVideoByColumn, and pushes the results to
 * the ViewInterface. Each request is passed through bind before subscribing. On success it first
 * sets that list's load-more flag from the page size, then hands the videos to the view. On
 * failure the matching refresh or load-more failure callback runs before the error is logged and
 * sent to onError. Every request asks for AppConfig.PAGE_SIZE items, which is also the load-more
 * threshold.
 */
package cn.lanvavik.adatafintech.ui.finance.news.video

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.Direction
import cn.lanvavik.adatafintech.data.dto.video.Video
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.RoadshowModel
import timber.log.Timber

class NewsVideoPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {


    /**
     * Passes an empty lastVideoId, where loadmoreVideoByCompany passes the caller's id, so the two
     * calls differ only in that argument and in which view callback gets the videos.
     */
    fun refreshVideoByCompany(direction: Direction) {
        bind(RoadshowModel.listVideoByWatchlive("",direction, AppConfig.PAGE_SIZE))
                .subscribe({
                    checkWitnessLoadmore(it.videos.size)
                    view.refreshWitnessVideo(it.videos)
                }, {
                    view.refreshWitnessFailure()
                    // An ApiException logs its code and msg and gets one onError message; any
                    // other Throwable is logged with its stack trace and gets a different message.
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误",it)
                    } else {
                        Timber.e(it, "")
                        view.onError("未知错误",it)
                    }
                })
    }

    fun loadmoreVideoByCompany(lastVideoId:String,direction: Direction) {
        bind(RoadshowModel.listVideoByWatchlive(lastVideoId,direction, AppConfig.PAGE_SIZE))
                .subscribe({
                    checkWitnessLoadmore(it.videos.size)
                    view.loadmoreWitnessVideo(it.videos)
                }, {
                    view.loadmoreWitnessFailure()
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误",it)
                    } else {
                        Timber.e(it, "")
                        view.onError("未知错误",it)
                    }
                })
    }

    /**
     * Takes a caller-supplied lastVideoId, so it sends the same request as loadmoreVideoByVideo
     * and differs only in the view callbacks it uses.
     */
    fun refreshVideoByVideo(categoryId:String,lastVideoId:String,direction: Direction) {
        bind(RoadshowModel.listVideoByColumn(categoryId,lastVideoId,direction, AppConfig.PAGE_SIZE))
                .subscribe({
                    checkColumnLoadmore(it.videos.size)
                    view.refreshColumnVideo(it.videos)
                }, {
                    view.refreshColumnFailure()
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误",it)
                    } else {
                        Timber.e(it, "")
                        view.onError("未知错误",it)
                    }
                })
    }

    fun loadmoreVideoByVideo(categoryId:String,lastVideoId:String,direction: Direction) {
        bind(RoadshowModel.listVideoByColumn(categoryId,lastVideoId,direction, AppConfig.PAGE_SIZE))
                .subscribe({
                    checkColumnLoadmore(it.videos.size)
                    view.loadmoreColumnVideo(it.videos)
                }, {
                    view.loadmoreColumnFailure()
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误",it)
                    } else {
                        Timber.e(it, "")
                        view.onError("未知错误",it)
                    }
                })
    }



    /**
     * A full page means more items may follow: if PAGE_SIZE were 10, a count of 10 enables
     * load-more and a count of 7 disables it, and an empty page also disables it.
     */
    fun checkColumnLoadmore(count:Int) {
        if (count >= AppConfig.PAGE_SIZE) {
            view.enableColumnLoadmore(true)
        } else {
            view.enableColumnLoadmore(false)
        }
    }

    /**
     * Applies the same rule as checkColumnLoadmore to the Witness list flag.
     */
    fun checkWitnessLoadmore(count:Int) {
        if (count >= AppConfig.PAGE_SIZE) {
            view.enableWitnessLoadmore(true)
        } else {
            view.enableWitnessLoadmore(false)
        }
    }

    /**
     * Implemented by the screen; each list has its own refresh, load-more, failure and enable
     * callbacks, and onError is shared by both.
     */
    interface ViewInterface : Presenter.BaseViewInterface{
        fun refreshWitnessVideo(videos:List<Video>)
        fun loadmoreWitnessVideo(videos: List<Video>)
        fun refreshColumnVideo(videos:List<Video>)
        fun loadmoreColumnVideo(videos:List<Video>)
        fun enableColumnLoadmore(enable:Boolean)
        fun enableWitnessLoadmore(enable:Boolean)
        fun refreshColumnFailure()
        fun loadmoreColumnFailure()
        fun refreshWitnessFailure()
        fun loadmoreWitnessFailure()
        fun onError(message:String, throwable:Throwable)
    }
}
