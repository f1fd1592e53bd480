package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

/**
 * 成员
 */
data class Member(
    @SerializedName("user") var user: User
)
