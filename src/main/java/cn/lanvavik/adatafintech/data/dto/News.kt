/*
 * Describes one news entry as Gson builds it from JSON, mapping server keys such as banner,
 * user_id or publish_at onto renamed Kotlin fields. The nested PageData holds a page of entries,
 * and videoTypeEnum turns the numeric video code into a VideoType.
 */
package cn.lanvavik.adatafintech.data.dto

import cn.lanvavik.adatafintech.data.dto.video.VideoType
import com.google.gson.annotations.SerializedName

data class News(
    var id: String,
    var title: String,
    @SerializedName("banner")
    var image: String?,
    @SerializedName("user_id")
    var authId: String?,
    @SerializedName("user_name")
    var authName: String?,
    @SerializedName("article_cat_id")
    var newsCategoryId: String,
    @SerializedName("article_cat_name")
    var newsCategoryName: String,
    @SerializedName("view_counts")
    var viewCount: Int,
    @SerializedName("publish_at")
    var createTime: Long,
    @SerializedName("video_type")
    var videoType: Int,
    @SerializedName("all_section_cat_name")
    var sectionName: String,
    @SerializedName("news_type")
    var type: NewsType = NewsType.article
) {
    companion object {
        /**
         * Groups one page of entries with the last article id and last video id from the response.
         */
        data class PageData(
            @SerializedName("last_article_id")
            var lastNewsId: String,
            @SerializedName("last_video_id")
            var lastVideoId: String,
            @SerializedName("news")
            var data: List<News>
        )

        /**
         * Lowercase constants let Gson match the JSON strings article and video by name.
         */
        enum class NewsType {
            article,
            video
        }
    }

    // Any code other than 1 (live) or 2 (company) is treated as a column video
    val videoTypeEnum: VideoType get() = when (videoType) {
        1 -> VideoType.LIVE
        2 -> VideoType.COMPANY
        else -> VideoType.COLUMN
    }
}
