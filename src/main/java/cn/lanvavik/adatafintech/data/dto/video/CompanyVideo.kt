/*
 * Holds one company-related video as parsed by Gson, with a snapshot of the company's stock data
 * embedded as InnerCompany. SerializedName maps snake_case keys to Kotlin names, but company_id
 * and video_cat_id have no annotation and must match the JSON keys exactly.
 */
package cn.lanvavik.adatafintech.data.dto.video

import cn.lanvavik.adatafintech.data.dto.Category
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The three time fields are nullable, so a null time from the server does not break parsing.
 */
data class CompanyVideo(
    val id: String,
    val title: String,
    val description: String,
    val url: String,
    @SerializedName("video_type") val videoType: Int,
    val company_id: Int,
    val video_cat_id: Int,
    @SerializedName("view_count") val viewsCount: Long,
    @SerializedName("start_time") val startTime: Long?,
    @SerializedName("end_time") val endTime: Long?,
    @SerializedName("created_at") val createTime: Long?,
    val duration: Int,
    @SerializedName("banner") val thumbUrl: String,
    @SerializedName("company") val company: Companion.InnerCompany
): IVideo {

    companion object {
        /**
         * Nested in the companion object, so it is referenced as Companion.InnerCompany; price
         * fields stay as nullable strings.
         */
        data class InnerCompany(
            val id: String,
            @SerializedName("name") val fullName: String,
            @SerializedName("short_name") val shortName: String,
            val code: String,
            @SerializedName("all_section_cat") val category: Category?, //热门板块
            val pchg: String?, //当日涨幅
            val chg: String?, //当时涨幅
            @SerializedName("newest_stock") val newest: String? //最新价
        ): Serializable
    }
}
