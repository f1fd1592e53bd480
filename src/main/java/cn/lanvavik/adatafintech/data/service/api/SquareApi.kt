/*
 * Describes the square HTTP endpoints as a Retrofit interface, and each method returns an RxJava
 * Observable of ResponseWrapper around the parsed payload. The three investor methods share the
 * path orgs/0/members-for-twitter and differ only in their query. listInvestor and
 * listInvestorFollow send get_data as "all" or "followed", while searchInvestor sends a q search
 * term and no get_data. Kotlin callers that omit defaulted arguments still send them, so
 * listInvestorFollow(2) queries page=2&get_data=followed&per_page=20. uploadContacts sends one
 * address[] form field per list element, so an empty list posts no address fields.
 */
package cn.lanvavik.adatafintech.data.service.api

import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Direction
import cn.lanvavik.adatafintech.data.dto.SectionsCompany
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.model.SquareModel
import cn.lanvavik.adatafintech.data.service.ResponseWrapper

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

/**
 * Keeps generic parameter and return types free of Java ? extends wildcards in the signatures
 * Retrofit inspects by reflection, such as List<String> and the nested ResponseWrapper types.
 */
@JvmSuppressWildcards
interface SquareApi {

    /**
     * 获取投资人列表
     */
    @GET("orgs/0/members-for-twitter")
    fun listInvestor(@Query("page") page: Int,
                                    @Query("get_data") type: String = "all",
                                    @Query("per_page") per_page: Int = 20): Observable<ResponseWrapper<SquareModel.InvestorWrapper>>

    /**
     * 获取关注的投资人列表
     */
    @GET("orgs/0/members-for-twitter")
    fun listInvestorFollow(@Query("page") page: Int,
                                    @Query("get_data") type: String = "followed",
                                    @Query("per_page") per_page: Int = 20): Observable<ResponseWrapper<SquareModel.InvestorWrapper>>

    /**
     * 搜索投资人
     */
    @GET("orgs/0/members-for-twitter")
    fun searchInvestor(@Query("q") name: String,
                                        @Query("page") page: Int,
                                        @Query("per_page") per_page: Int = 20): Observable<ResponseWrapper<SquareModel.InvestorWrapper>>

    /**
     * 获取轮次
     */
    @GET("sections")
    fun listCategoryBySection(@Query("last_id") lastId: String,
                              @Query("direction") direction: Direction): Observable<ResponseWrapper<Category.Companion.PageData>>

    /**
     *根据轮次获取公司列表
     */
    @GET("sections/{sectionId}/companies-for-twitter")
    fun listCompanyBySectionId(@Path("sectionId") sectionId: String,
                               @Query("q") key: String,
                               @Query("page") page: Int,
                               @Query("per") pageSize: Int): Observable<ResponseWrapper<SectionsCompany.Companion.PageData>>

    /**
     * 获取平面人脉
     */
    @GET("contacts/planar-connection")
    fun listConnection(): Observable<ResponseWrapper<List<User>>>
    /**
     * 上传用户通讯录
     */
    @FormUrlEncoded
    @POST("contacts/friends-list")
    fun uploadContacts(@Field("address[]") address: List<String>): Observable<ResponseWrapper<SquareModel.ContactsWrapper>>

    /**
     * Takes no arguments. The response is wrapped in FriendWrapper, unlike listConnection, which
     * returns a bare list of User.
     */
    @GET("contacts/discover-friends")
    fun listWillFriend(): Observable<ResponseWrapper<SquareModel.FriendWrapper>>

    /**
     * Posts a single phone form field and parses the reply as a plain String inside
     * ResponseWrapper. Unlike listConnection and listWillFriend, it returns no user data.
     */
    @FormUrlEncoded
    @POST("contacts/invite-friend")
    fun inviteFriend(@Field("phone") phone: String): Observable<ResponseWrapper<String>>

}
