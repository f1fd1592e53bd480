/*
 * Holds one live video as parsed by Gson; unlike CompanyVideo, it has no embedded company, the url
 * may be null, and the category and company ids are strings.
 */
package cn.lanvavik.adatafintech.data.dto.video

import com.google.gson.annotations.SerializedName

/**
 * A nullable url and nullable times let the record parse when those values are null.
 */
data class LiveVideo(
    val id: String,
    val title: String,
    val description: String,
    val url: String?,
    @SerializedName("video_type") val videoType: Int,
    @SerializedName("video_cat_id") val videoCategoryId: String,
    @SerializedName("view_count") val viewsCount: Long,
    @SerializedName("start_time") val startTime: Long?,
    @SerializedName("end_time") val endTime: Long?,
    @SerializedName("created_at") val createTime: Long?,
    val duration: Int,
    @SerializedName("banner") val thumbUrl: String,
    @SerializedName("company_id") val companyId: String
): IVideo
