package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

/**
 * 消息通知: what the users did (action) to what (content); createTime is in seconds.
 */
data class Action(
        val users: List<User>?,
        val action: String,
        val content: String,
        @SerializedName("created_at") val createTime: Long,
        val avatar: String?,
        @SerializedName("un_read") val unRead: String?
)
