/*
 * Holds one user's profile as the app receives it in JSON, read and written through Gson, whose
 * SerializedName annotations map the snake_case keys to the camelCase properties. Account,
 * company, location and follow data all sit in one flat record, and the nested lists reuse
 * InvestArea, AuthCom and User itself. The Serializable marker lets an instance go through Java
 * object serialization.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Java serialization walks every field, so InvestArea, AuthCom and the list objects put into sws,
 * authComs and listFollow must also be serializable, or writing fails with
 * NotSerializableException. Because listFollow holds further User objects, serializing one user
 * also serializes each followed user and their own lists. The follower counts arrive as strings,
 * while listFollowCount is an Int.
 */
data class User(var token: String,
                var id: String,
                var avatar: String,
                var nickname: String,
                var realname: String,
                var phone: String,
                var email: String,
                @SerializedName("company_name")
                var companyName: String,
                @SerializedName("company_id")
                var companyId: String,
                var position: String,
                var sws: MutableList<InvestArea>,
                var gender: String,
                var abstract: String,
                var country: String,
                var province: String,
                var city: String,
                var region: String,
                var address: String,
                @SerializedName("user_type")
                var userType: String,//用户类型
                @SerializedName("company_position")
                var comPosition: String,
                @SerializedName("user_from")
                var userFrom: String = "User",
                @SerializedName("following_user_count")
                var followCount: String,//关注的人数
                @SerializedName("following_company_count")
                var followCompanycount: String,//关注的机构
                @SerializedName("following_me_count")
                var fansCount: String,//粉丝
                @SerializedName("is_identified")
                var isIdentified:Boolean,//是否实名认证
                @SerializedName("receive_message")
                var receiveMsgType: String,//消息接收
                @SerializedName("is_me_following_this_user")
                var isMeFollow: Boolean,//当前用户是否关注了被查看的这个用户
                @SerializedName("is_this_user_following_me")
                var isHimfollowMe: Boolean,//被查看的这个用户是否关注了当前用户
                @SerializedName("card_list")
                var authComs: List<AuthCom>,//已认证企业列表
                @SerializedName("following_count")
                var listFollowCount: Int,
                @SerializedName("following_users")
                var listFollow: List<User>
) : Serializable
