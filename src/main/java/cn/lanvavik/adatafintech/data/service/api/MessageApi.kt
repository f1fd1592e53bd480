/*
 * Declares Retrofit endpoints for chat messages, contacts, unread counts and live-video members,
 * all returned as RxJava Observables of ResponseWrapper payloads. Sending uses the messages path
 * in three shapes, with msg_type defaulting to 1, 2 and 3 in sendMessageByText, sendMessageByImage
 * and sendMessageByCard. The text and card calls are form-encoded, and the image call is
 * multipart.
 */
package cn.lanvavik.adatafintech.data.service.api

import cn.lanvavik.adatafintech.data.dto.Action
import cn.lanvavik.adatafintech.data.dto.IMContacts
import cn.lanvavik.adatafintech.data.dto.Member
import cn.lanvavik.adatafintech.data.dto.message.IMBody
import cn.lanvavik.adatafintech.data.dto.message.Message
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.data.service.ResponseWrapper

import okhttp3.RequestBody

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

interface MessageApi {

    /**
     * No body parameter is declared, so Retrofit sends an empty POST body, and only the path id
     * picks the video.
     */
    @POST("videos/{videoId}/members")
    fun insertMembers(@Path("videoId") videoId: String): Observable<ResponseWrapper<Member>>

    @GET("messages/list-for-twitter")
    fun listAllActions(): Observable<ResponseWrapper<List<Action>>>

    @GET("messages/bill")
    fun listAllContacts(): Observable<ResponseWrapper<List<IMContacts>>>

    @GET("messages/bill-for-twitter")
    fun listLastAction(): Observable<ResponseWrapper<Action>>

    @GET("videos/{videoId}/members")
    fun listMember(@Path("videoId") videoId: String): Observable<ResponseWrapper<List<Member>>>

    @GET("messages/list")
    fun listMessage(@Query("uid") otherUsersId: String,
                    @Query("user_from") usersType: String,
                    @Query("page") page: Int,
                    @Query("per") pageSize: Int
    ): Observable<ResponseWrapper<List<Message<IMBody>>>>

    /**
     * Uses the same path as listMessage but sends no uid or user_from, only page and per.
     */
    @GET("messages/list")
    fun listMessageBySystem(@Query("page") page: Int,
                            @Query("per") pageSize: Int
    ): Observable<ResponseWrapper<List<Message<IMBody>>>>

    /**
     * Retrofit repeats the ids[] field once per list entry, so ["a","b"] becomes ids[]=a&ids[]=b,
     * and an empty list adds no field.
     */
    @FormUrlEncoded
    @PUT("messages/mark_all_as_read")
    fun markRead(@Field("ids[]") usersIds: List<String>): Observable<ResponseWrapper<Any>>

    /**
     * The same PUT without any ids; with no body parameter, Retrofit sends an empty request body.
     */
    @PUT("messages/mark_all_as_read")
    fun markReadAll(): Observable<ResponseWrapper<Any>>

    @DELETE("videos/{videoId}/members")
    fun removeMembers(@Path("videoId") videoId: String,
                      @Query("user_id") userId: String): Observable<ResponseWrapper<Member>>

    @FormUrlEncoded
    @POST("messages")
    fun sendMessageByCard(@Field("uid") usersId: String,
                          @Field("user_from") usersType: String,
                          @Field("card_uid") cardUsersId: String,
                          @Field("card_user_from") cardUsersType: String,
                          @Field("msg_type") type: Int = 3
    ): Observable<ResponseWrapper<Any>>

    /**
     * The part name closes the quoted name early, so Retrofit's Content-Disposition header reads
     * name="body"; filename="image.jpg" and the part goes up as a file. uid, user_from and
     * msg_type go in the query string, not in form fields as in the text and card calls.
     */
    @Multipart
    @POST("messages")
    fun sendMessageByImage(@Query("uid") usersId: String,
                           @Query("user_from") usersType: String,
                           @Part("body\"; filename=\"image.jpg") image: RequestBody,
                           @Query("msg_type") type: Int = 2
    ): Observable<ResponseWrapper<Any>>

    @FormUrlEncoded
    @POST("messages")
    fun sendMessageByText(@Field("uid") usersId: String,
                          @Field("user_from") usersType: String,
                          @Field("body") text: String,
                          @Field("msg_type") type: Int = 1
    ): Observable<ResponseWrapper<Any>>

    @GET("messages/un-read-count")
    fun unreadMessageCount(): Observable<ResponseWrapper<UserModel.UnReadMessageField>>
}
