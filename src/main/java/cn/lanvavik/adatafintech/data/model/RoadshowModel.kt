/*
 * Supplies the roadshow screens with banners, categories, video lists, video details and live
 * comments, each as an RxJava Observable built from a call on NetworkService.roadshowApi. Every
 * response goes through unwrap, and video DTOs are then mapped to the app's Video type with
 * toVideo. The object keeps no state of its own, so its methods can be called in any order.
 */
package cn.lanvavik.adatafintech.data.model

import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Direction
import cn.lanvavik.adatafintech.data.dto.RoadshowBanner
import cn.lanvavik.adatafintech.data.dto.TopVideoData
import cn.lanvavik.adatafintech.data.dto.VideoCommentData
import cn.lanvavik.adatafintech.data.dto.VideoData
import cn.lanvavik.adatafintech.data.dto.VideoDetail
import cn.lanvavik.adatafintech.data.dto.video.Video
import cn.lanvavik.adatafintech.data.dto.video.toVideo
import cn.lanvavik.adatafintech.data.service.NetworkService
import cn.lanvavik.adatafintech.data.service.unwrap
import rx.Observable
import rx.schedulers.Schedulers

object RoadshowModel {

    fun listBanner(): Observable<List<RoadshowBanner>> = NetworkService.roadshowApi.listBanner().unwrap()

    fun listCompanyCategory(): Observable<List<Category>> = NetworkService.roadshowApi.listCompanyCategory().unwrap()

    fun listVideoCategory(): Observable<List<Category>> = NetworkService.roadshowApi.listVideoCategory().unwrap()

    fun listVideoByTop(): Observable<TopVideoData> = NetworkService.roadshowApi.listVideoByTop().unwrap()

    /**
     * An empty categoryId selects the endpoint that takes no category, and any other value is sent
     * as the category filter. The chosen response is unwrapped once, and its videos are converted
     * while the server's count is kept.
     */
    fun listVideoByCompany(categoryId: String, lastVideoId: String, direction: Direction, pageSize: Int): Observable<VideoData<Video>> =
            (if (categoryId.isEmpty()) {
                NetworkService.roadshowApi.listAllVideoByCompany(lastVideoId, direction, pageSize)
            } else {
                NetworkService.roadshowApi.listVideoByCompany(categoryId, lastVideoId, direction, pageSize)
            }).unwrap().map { VideoData(it.videos.toVideo(), it.count) }

    /**
     * Uses the same empty-category rule as listVideoByCompany, against the column endpoints.
     */
    fun listVideoByColumn(categoryId: String, lastVideoId: String, direction: Direction, pageSize: Int): Observable<VideoData<Video>> =
            (if (categoryId.isEmpty()) {
                NetworkService.roadshowApi.listAllVideoByColumn(lastVideoId, direction, pageSize)
            } else {
                NetworkService.roadshowApi.listVideoByColumn(categoryId, lastVideoId, direction, pageSize)
            }).unwrap().map { VideoData(it.videos.toVideo(), it.count) }

    fun listVideoByWatchlive(lastVideoId: String, direction: Direction, pageSize: Int): Observable<VideoData<Video>> {
        // The first page puts the live videos ahead of the company videos
        return if (lastVideoId.isEmpty()) {
            // zip emits only after both requests have emitted, so one failing request fails the
            // whole first page. The company request in this branch always receives the empty
            // lastVideoId.
            Observable.zip(NetworkService.roadshowApi.listAllVideoByWatchlive().unwrap().map { it.toVideo() },
                    NetworkService.roadshowApi.listAllVideoByCompany(lastVideoId, direction, pageSize).unwrap().map { VideoData(it.videos.toVideo(), it.count) }) { live, company ->
                val videos = ArrayList<Video>()
                // With 2 live and 10 company videos the page holds 12 entries, but count comes
                // from the company response alone.
                videos.addAll(live)
                videos.addAll(company.videos)
                VideoData(videos, company.count)
            }.subscribeOn(Schedulers.io())
        } else {
            // Later pages skip the live list and return company videos only.
            NetworkService.roadshowApi.listAllVideoByCompany(lastVideoId, direction, pageSize).unwrap().map { VideoData(it.videos.toVideo(), it.count) }
        }
    }

    fun findVideoByColumn(videoId: String): Observable<VideoDetail<Video>> = NetworkService.roadshowApi.findVideoByColumn(videoId).unwrap().map { VideoDetail(it.video.toVideo(), it.speakers, it.viewsCount, it.commentsCount) }

    fun listRelatedVideoByColumn(videoId: String): Observable<List<Video>> = NetworkService.roadshowApi.listRelatedVideoByColumn(videoId).unwrap().map { it.toVideo() }

    /**
     * The id is parsed with toInt when this method is called, before any subscription, so a
     * non-numeric videoId throws NumberFormatException at once.
     */
    fun listRelatedVideoByCompany(videoId: String): Observable<List<Video>> = NetworkService.roadshowApi.listRelatedVideoByCompany(videoId.toInt()).unwrap().map { it.toVideo() }

    fun listCommentByLive(videoId: String, lastCommentId: String = "", direction: Direction, pageSize: Int): Observable<VideoCommentData> = NetworkService.roadshowApi.listCommentByLive(videoId, lastCommentId, direction, pageSize).unwrap()

    fun insertCommentByLive(videoId: String, message: String, messageType: Int): Observable<Any> = NetworkService.roadshowApi.insertCommentByLive(videoId, message, messageType).unwrap()

    fun likeCommentByVideo(videoId: String, commentId: String): Observable<Any> = NetworkService.roadshowApi.likeCommentByVideo(videoId, commentId).unwrap()

    fun unlikeCommentByVideo(videoId: String, commentId: String): Observable<Any> = NetworkService.roadshowApi.unlikeCommentByVideo(videoId, commentId).unwrap()

    /**
     * Unlike the comment write calls, which emit Any, this one emits an Int taken from the
     * unwrapped response.
     */
    fun insertViewsByVideo(videoId: String): Observable<Int> = NetworkService.roadshowApi.insertViewsByVideo(videoId).unwrap()

}
