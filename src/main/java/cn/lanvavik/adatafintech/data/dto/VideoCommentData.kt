/*
 * Pairs a comment list with a count, and Gson reads the list from either video_comments or
 * chat_msgs.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

data class VideoCommentData(
    @SerializedName(value = "video_comments", alternate = arrayOf("chat_msgs"))
    val comments: List<VideoComment>,
    @SerializedName("new_count")
    val count: Int
)
