/*
 * Declares the Retrofit endpoints for accounts, profiles, following, fans and investor or company
 * identification, and each returns an RxJava Observable of ResponseWrapper. Form fields named like
 * user[phone] nest their values under a user key in the encoded body. Several methods share a
 * route and differ only in their fields: login and wechatLogin both POST to sessions, and the
 * three modifyProfile overloads plus modifySWS all PUT to users/update. Retrofit leaves out any
 * @Field or @Query whose value is null, so passing null for a nullable profile field drops that
 * key from the request instead of sending an empty value.
 */
package cn.lanvavik.adatafintech.data.service.api

import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.dto.AuthInvestor
import cn.lanvavik.adatafintech.data.dto.InvestArea
import cn.lanvavik.adatafintech.data.dto.MessageSetting
import cn.lanvavik.adatafintech.data.dto.User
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

// 用户相关服务
@JvmSuppressWildcards
interface UsersApi {

    /**
     * 手机号登录
     */
    @FormUrlEncoded
    @POST("sessions")
    fun login(@Field("user[username]") phone: String,
              @Field("user[password]") pwd: String
    ): Observable<ResponseWrapper<User>>

    /**
     * 手机号注册
     */
    @FormUrlEncoded
    @POST("users/register")
    fun register(@Field("user[phone]") phone: String,
                 @Field("user[password]") pwd: String,
                 @Field("user[sms_code]") smsCode: String
    ): Observable<ResponseWrapper<User>>

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("sessions")
    fun wechatLogin(@Field("code") code: String
    ): Observable<ResponseWrapper<String>>

    /**
     * 用户头像上传
     */
    @Multipart
    @POST("users/avatar")
    fun uploadAvatar(@Part("user[avatar]\"; filename=\"avatar.jpg") file: RequestBody
    ): Observable<ResponseWrapper<String>>

    /**
     * 用户登出
     */
    @DELETE("sessions")
    fun logout(
    ): Observable<ResponseWrapper<String>>

    /**
     * 手机修改
     */
    @FormUrlEncoded
    @PUT("users/change-phone")
    fun modifyPhone(@Field("user[new_phone]") phone: String,
                 @Field("user[sms_code]") smsCode: String
    ): Observable<ResponseWrapper<String>>

    /**
     * 短信验证码发送
     */
    @GET("users/sms-code/send")
    fun getSmsCode(@Query("phone") phone: String,
                   @Query("type") type: String
    ): Observable<ResponseWrapper<String>>

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("users/forget-pwd")
    fun forgetPwd(@Field("user[phone]") phone: String,
                  @Field("user[new_password]") pwd: String,
                  @Field("user[sms_code]") smsCode: String
    ): Observable<ResponseWrapper<User>>

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @PUT("users/change-pwd")
    fun resetPwd(@Field("user[old_password]") oldPwd: String,
                 @Field("user[new_password]") newPwd: String
    ): Observable<ResponseWrapper<String>>

    /**
     * 用户信息修改
     */
    @FormUrlEncoded
    @PUT("users/update")
    fun modifyProfile(@Field("user[avatar]") avatar: String?,
                      @Field("user[nickname]") nickname: String?,
                      @Field("user[realname]") realname: String?,
                      @Field("user[gender]") gender: String?,
                      @Field("user[abstract]") intro: String?,
                      @Field("user[company_name]") companyName: String?,
                      @Field("user[position]") position: String?,
                      @Field("user[sws]") sws: String?,
                      @Field("user[country]") country: String?,
                      @Field("user[province]") province: String?,
                      @Field("user[city]") city: String?,
                      @Field("user[region]") region: String?,
                      @Field("user[address]") address: String?
    ): Observable<ResponseWrapper<String>>

    /**
     * 用户SWS修改
     */
    @FormUrlEncoded
    @PUT("users/update")
    fun modifySWS(@Field("user[sws]") sws: String?
    ): Observable<ResponseWrapper<String>>

    /**
     * 用户信息修改
     */
    @FormUrlEncoded
    @PUT("users/update")
    fun modifyProfile(@Field("user[avatar]") avatar: String?,
                      @Field("user[realname]") realname: String?,
                      @Field("user[gender]") gender: String?,
                      @Field("user[company_name]") company: String?,
                      @Field("user[position]") position: String?
    ): Observable<ResponseWrapper<String>>

    /**
     * 用户信息修改
     */
    @FormUrlEncoded
    @PUT("users/update")
    fun modifyProfile(@Field("user[province]") province: String?,
                      @Field("user[city]") city: String?,
                      @Field("user[address]") address: String?
    ): Observable<ResponseWrapper<String>>

    /**
     * 反馈
     */
    @FormUrlEncoded
    @POST("feedbacks/send")
    fun feedback(@Field("content") content: String): Observable<ResponseWrapper<String>>

    /**
     * Builds users/info/{id} with id URL-encoded into the path and user_from as a query. For
     * example, id "42" with userType "app" requests users/info/42?user_from=app. Further down,
     * listFollowUser and listFollowCom hit the same users/me-follows route with identical
     * parameters and differ only in the wrapper type the response is parsed into. unFollow uses
     * DELETE, so it carries id and type as query parameters because it has no form body.
     */
    @GET("users/info/{id}")
    fun userInfo(@Path("id") id: String,
                 @Query("user_from") userType: String,
    ): Observable<ResponseWrapper<User>>

    /**
     * 关注
     */
    @FormUrlEncoded
    @POST("users/follow")
    fun follow(@Field("id") id: String,
               @Field("type") type: String,
               @Field("code") code: String?
    ): Observable<ResponseWrapper<String>>

    /**
     * 取关
     */
    @DELETE("users/follow")
    fun unFollow(@Query("id") id: String,
               @Query("type") type: String

    ): Observable<ResponseWrapper<String>>

    /**
     * 我关注的用户列表
     */
    @GET("users/me-follows")
    fun listFollowUser(
                 @Query("user_id") userId: String,
                 @Query("user_from") userType: String,
                 @Query("page") page: Int,
                 @Query("type") type: String,
                 @Query("per") per: Int
    ): Observable<ResponseWrapper<UserModel.FollowUsersWrapper>>

    /**
     * 我关注的公司列表
     */
    @GET("users/me-follows")
    fun listFollowCom(
            @Query("user_id") userId: String,
            @Query("user_from") userType: String,
            @Query("page") page: Int,
            @Query("type") type: String,
            @Query("per") per: Int
    ): Observable<ResponseWrapper<UserModel.FollowComsWrapper>>

    /**
     * The part name slips a filename into the multipart Content-Disposition header, producing
     * name="image"; filename="avatar.jpg" for every upload, whatever the real file is.
     * uploadAvatar uses the same trick with the user[avatar] name. The RequestBody supplies the
     * bytes and its own content type. The reply here is parsed into UserModel.ImageField, while
     * uploadAvatar's reply is a plain String.
     */
    @Multipart
    @POST("users/uploader")
    fun uploadImage(@Part("image\"; filename=\"avatar.jpg") file: RequestBody
    ): Observable<ResponseWrapper<UserModel.ImageField>>

    /**
     * 获取粉丝
     */
    @GET("users/follows-me")
    fun listFans(
            @Query("user_id") userId: String,
            @Query("user_from") userType: String,
            @Query("page") page: Int,
            @Query("per") per: Int
    ): Observable<ResponseWrapper<UserModel.FollowUsersWrapper>>

    /**
     * 中删除粉丝
     */
    @FormUrlEncoded
    @PUT("users/remove-follower")
    fun removeFans(@Field("uid") id: String
    ): Observable<ResponseWrapper<String>>

    /**
     * 获取投资人认证
     */
    @GET("identification/investor/")
    fun getAuthInvestor(): Observable<ResponseWrapper<AuthInvestor>>

    /**
     * 判断 token 是否有效即有没有在别处登录
     */
    @FormUrlEncoded
    @POST("users/check-token")
    fun checkToken(@Field("token") token: String
    ): Observable<ResponseWrapper<String>>

    /**
     * 报表
     */
    @GET("users/data-report")
    fun listReport(@Query("type") type: String,
                   @Query("last_id") lastId: Int,
                   @Query("direction") direction: String,
                   @Query("limit") limit: String
    ): Observable<ResponseWrapper<String>>

    /**
     * 投资人认证
     */
    @FormUrlEncoded
    @POST("identification/investor")
    fun authInvestor(@Field("card") card: String,
                     @Field("focus_areas") areas: String,
                     @Field("investment_scope") scope: String,
                     @Field("investment_case[]") cases: List<String>
    ): Observable<ResponseWrapper<AuthInvestor>>

    /**
     * 投资人重新认证
     */
    @FormUrlEncoded
    @POST("identification/investor/update")
    fun modifyInvestor(@Field("card") card: String,
                     @Field("focus_areas") areas: String,
                     @Field("investment_scope") scope: String,
                     @Field("investment_case[]") cases: List<String>
    ): Observable<ResponseWrapper<AuthInvestor>>

    /**
     * 公司重新认证
     */
    @FormUrlEncoded
    @POST("identification/company/update/{id}")
    fun modifyAuthCom(@Path("id") id: String,
                      @Field("card") card: String,
                      @Field("realname") name: String,
                      @Field("company_name") copmany: String,
                      @Field("company_id") copmanyId: String,
                      @Field("position") position: String
    ): Observable<ResponseWrapper<AuthCom>>

    /**
     * 获取领域
     */
    @GET("identification/focus-areas")
    fun listArea( ): Observable<ResponseWrapper<List<InvestArea>>>


    /**
     * 公司认证
     */
    @FormUrlEncoded
    @POST("identification/company")
    fun authCompany(@Field("card") card: String,
                    @Field("realname") name: String,
                    @Field("company_name") copmany: String,
                    @Field("company_id") copmanyId: String,
                    @Field("position") position: String
    ): Observable<ResponseWrapper<AuthCom>>

    /**
     * 申请公司管理员
     */
    @FormUrlEncoded
    @POST("identification/apply-administrator")
    fun beAdmin(@Field("identification_id") companyId: String
    ): Observable<ResponseWrapper<String>>

    /**
     * identification/invite-administrator
     */
    @FormUrlEncoded
    @POST("identification/invite-administrator")
    fun inviteAdmin(@Field("phone") phone: String?,
                    @Field("email") email: String?
    ): Observable<ResponseWrapper<String>>

    /**
     * identification/complete
     */
    @FormUrlEncoded
    @POST("identification/complete")
    fun autoCompanyName(@Field("name") name: String,
                        @Field("last_id") lastId: String?,
                        @Field("direction") direction: String?,
                        @Field("limit") limit: Int?

    ): Observable<ResponseWrapper<UserModel.SearchCompanyWrapper>>

    /**
     * 认证列表
     */
    @GET("identification/list")
    fun listAuth(): Observable<ResponseWrapper<List<AuthCom>>>

    /**
     * /identification/pass-other-apply
     */
    @FormUrlEncoded
    @POST("identification/pass-other-apply")
    fun authOtherApply(@Field("user_id") userId: String,
                       @Field("message_id") messageId: String,
                       @Field("identification_id") authId: String,
                       @Field("do_action") passed: String

    ): Observable<ResponseWrapper<Any>>

    /**
     * /users/get-settings
     */
    @GET("users/get-settings")
    fun getSystemSet(): Observable<ResponseWrapper<MessageSetting>>

    /**
     * /users/set-receive-message
     */
    @PUT("users/set-receive-message")
    fun setMessage( @Query("value") value: Int
    ): Observable<ResponseWrapper<String>>
}
