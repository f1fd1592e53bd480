/*
 * Maps one video comment from JSON through Gson, with the comment's own user and a separate parent
 * user.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

data class VideoComment(
    @SerializedName("id")
    val id: String,
    @SerializedName("user_id")
    val usersId: String,
    @SerializedName("video_id")
    val videoId: String,
    @SerializedName("parent_user")
    val parentUser: User,
    @SerializedName("created_at")
    val createTime: Long,
    @SerializedName("body")
    val message: String,
    @SerializedName("liked")
    var isliked: Boolean,
    @SerializedName("user")
    val users: User
)
