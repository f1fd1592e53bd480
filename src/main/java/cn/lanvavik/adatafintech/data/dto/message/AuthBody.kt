package cn.lanvavik.adatafintech.data.dto.message

import com.google.gson.annotations.SerializedName

/**
 * 实名认证消息
 */
data class AuthBody(
    @SerializedName("user_id")
    var usersId: String,

    /**
     * 审核标题
     */
    @SerializedName("title")
    var title: String,

    /**
     * 认证照片
     */
    @SerializedName("card")
    var photo: String,

    /**
     * 认证记录Id
     */
    @SerializedName("identification_id")
    var authId: String,

    /**
     * 用户实名认证当前状态
     */
    @SerializedName("status")
    var status: Int
) : IMBody
