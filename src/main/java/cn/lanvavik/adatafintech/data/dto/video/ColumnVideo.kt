package cn.lanvavik.adatafintech.data.dto.video

import cn.lanvavik.adatafintech.data.dto.Category

import com.google.gson.annotations.SerializedName

/**
 * 专栏视频
 */
data class ColumnVideo(
    val id : String,
    val title : String,
    val description : String,
    val url : String,
    @SerializedName("video_type") val videoType : Int,
    @SerializedName("company_id") val companyId : String,
    @SerializedName("video_cat_id") val videoCategoryId : String,
    @SerializedName("view_count") val viewsCount : Long,
    @SerializedName("start_time") val startTime : Long?,
    @SerializedName("end_time") val endTime : Long?,
    @SerializedName("created_at") val createTime : Long?,
    val duration : Int,
    @SerializedName("banner") val thumbUrl : String,
    @SerializedName("video_cat") val category : Category
) : IVideo
