package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

/**
 * 头衔
 */
data class JobTitle(
    @SerializedName("company_id")
    var companyId: String,
    @SerializedName("company_name")
    var companyName: String,
    @SerializedName("position")
    var title: String
)
