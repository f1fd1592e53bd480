/*
 * Generic page of videos of type T, with a count read from new_count.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

data class VideoData<T>(
    @SerializedName("videos")
    val videos: List<T>,
    @SerializedName("new_count")
    val count: Int
)
