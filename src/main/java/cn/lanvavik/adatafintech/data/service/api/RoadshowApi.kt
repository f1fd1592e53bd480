/*
 * Declares Retrofit endpoints for company and column videos, live chat, comments and likes,
 * returned as RxJava Observables of ResponseWrapper payloads. Several paths serve both video
 * kinds, and choosing the Column or Company method only decides whether the reply is decoded as
 * ColumnVideo or CompanyVideo. Lists page by cursor through last_id, direction and limit, and
 * Direction is written through Retrofit's string conversion, which by default uses toString().
 */
package cn.lanvavik.adatafintech.data.service.api

import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Direction
import cn.lanvavik.adatafintech.data.dto.RoadshowBanner
import cn.lanvavik.adatafintech.data.dto.TopVideoData
import cn.lanvavik.adatafintech.data.dto.VideoCommentData
import cn.lanvavik.adatafintech.data.dto.VideoData
import cn.lanvavik.adatafintech.data.dto.VideoDetail
import cn.lanvavik.adatafintech.data.dto.video.ColumnVideo
import cn.lanvavik.adatafintech.data.dto.video.CompanyVideo
import cn.lanvavik.adatafintech.data.dto.video.LiveVideo
import cn.lanvavik.adatafintech.data.service.ResponseWrapper

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

interface RoadshowApi {

    /**
     * This shares its URL with findVideoByCompany, and the method picked sets the type the detail
     * is decoded into, so it must match the video's kind.
     */
    @GET("videos/{videoId}")
    fun findVideoByColumn(@Path("videoId") videoId: String): Observable<ResponseWrapper<VideoDetail<ColumnVideo>>>

    @GET("videos/{videoId}")
    fun findVideoByCompany(@Path("videoId") videoId: String): Observable<ResponseWrapper<VideoDetail<CompanyVideo>>>

    /**
     * The field names keep their video_chat_room[...] brackets, which Retrofit percent-encodes in
     * the form body.
     */
    @FormUrlEncoded
    @POST("videos/{videoId}/chats")
    fun insertCommentByLive(@Path("videoId") videoId: String,
                            @Field("video_chat_room[body]") message: String,
                            @Field("video_chat_room[msg_type]") messageType: Int): Observable<ResponseWrapper<Any>>

    @FormUrlEncoded
    @POST("videos/{videoId}/comments")
    fun insertCommentByVideo(@Path("videoId") videoId: String,
                             @Field("video_comment[body]") message: String): Observable<ResponseWrapper<Any>>

    /**
     * This overload takes three Strings and adds video_comment[parent_id]; the two-String form
     * above posts without a parent_id.
     */
    @FormUrlEncoded
    @POST("videos/{videoId}/comments")
    fun insertCommentByVideo(@Path("videoId") videoId: String,
                             @Field("video_comment[parent_id]") parentId: String,
                             @Field("video_comment[body]") message: String): Observable<ResponseWrapper<Any>>

    /**
     * Declared without a body, so Retrofit sends an empty POST, and the reply is decoded as an
     * Int.
     */
    @POST("videos/{videoId}/view-count")
    fun insertViewsByVideo(@Path("videoId") videoId: String): Observable<ResponseWrapper<Int>>

    /**
     * A like is a POST, and undoing it is a DELETE on a separate unlike path; both are keyed by
     * the video id and the comment id.
     */
    @POST("videos/{videoId}/comments/{commentId}/like")
    fun likeCommentByVideo(@Path("videoId") videoId: String,
                           @Path("commentId") commentId: String): Observable<ResponseWrapper<Any>>

    /**
     * Uses the same cursor paging as listVideoByColumn but has no categoryId path segment.
     */
    @GET("video-cat-all")
    fun listAllVideoByColumn(@Query("last_id") lastVideoId: String,
                             @Query("direction") direction: Direction,
                             @Query("limit") pageSize: Int
    ): Observable<ResponseWrapper<VideoData<ColumnVideo>>>

    @GET("roadshow-videos")
    fun listAllVideoByCompany(@Query("last_id") lastVideoId: String,
                              @Query("direction") direction: Direction,
                              @Query("limit") pageSize: Int
    ): Observable<ResponseWrapper<VideoData<CompanyVideo>>>

    @GET("videos/live")
    fun listAllVideoByWatchlive(): Observable<ResponseWrapper<List<LiveVideo>>>

    @GET("videos/banners")
    fun listBanner(): Observable<ResponseWrapper<List<RoadshowBanner>>>

    /**
     * Live chat and video comments share VideoCommentData as the reply type but use the chats and
     * comments paths. A Kotlin caller may leave out lastCommentId, but it must then name direction
     * and pageSize, since they come after the defaulted parameter.
     */
    @GET("videos/{videoId}/chats")
    fun listCommentByLive(@Path("videoId") videoId: String,
                          @Query("last_id") lastCommentId: String = "",
                          @Query("direction") direction: Direction,
                          @Query("limit") pageSize: Int): Observable<ResponseWrapper<VideoCommentData>>

    @GET("videos/{videoId}/comments")
    fun listCommentByVideo(@Path("videoId") videoId: String,
                           @Query("last_id") lastCommentId: String = "",
                           @Query("direction") direction: Direction,
                           @Query("limit") pageSize: Int): Observable<ResponseWrapper<VideoCommentData>>

    @GET("company-cats")
    fun listCompanyCategory(): Observable<ResponseWrapper<List<Category>>>

    @GET("videos/{videoId}/related")
    fun listRelatedVideoByColumn(@Path("videoId") videoId: String): Observable<ResponseWrapper<List<ColumnVideo>>>

    /**
     * videoId is an Int here but a String in listRelatedVideoByColumn, and either one is written
     * into the same path as text.
     */
    @GET("videos/{videoId}/related")
    fun listRelatedVideoByCompany(@Path("videoId") videoId: Int): Observable<ResponseWrapper<List<CompanyVideo>>>

    @GET("video_cats/{categoryId}/videos")
    fun listVideoByColumn(@Path("categoryId") categoryId: String,
                          @Query("last_id") lastVideoId: String,
                          @Query("direction") direction: Direction,
                          @Query("limit") pageSize: Int
    ): Observable<ResponseWrapper<VideoData<ColumnVideo>>>

    /**
     * Uses the same cursor parameters as listVideoByColumn, under company_cats instead of
     * video_cats.
     */
    @GET("company_cats/{categoryId}/videos")
    fun listVideoByCompany(@Path("categoryId") categoryId: String,
                           @Query("last_id") lastVideoId: String,
                           @Query("direction") direction: Direction,
                           @Query("limit") pageSize: Int): Observable<ResponseWrapper<VideoData<CompanyVideo>>>

    @GET("videos/recommend")
    fun listVideoByTop(): Observable<ResponseWrapper<TopVideoData>>

    @GET("video-cats")
    fun listVideoCategory(): Observable<ResponseWrapper<List<Category>>>

    @DELETE("videos/{videoId}/comments/{commentId}/unlike")
    fun unlikeCommentByVideo(@Path("videoId") videoId: String,
                             @Path("commentId") commentId: String): Observable<ResponseWrapper<Any>>
}
