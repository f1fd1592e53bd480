/*
 * Bundles one video of generic type T with its presenters and its view and comment counts, parsed
 * by Gson.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

data class VideoDetail<T>(
    @SerializedName("video")
    val video: T,
    @SerializedName("presenters")
    val speakers: List<Speaker>,
    @SerializedName("views_count")
    val viewsCount: Int,
    @SerializedName("comments_count")
    val commentsCount: Int
) {
}
