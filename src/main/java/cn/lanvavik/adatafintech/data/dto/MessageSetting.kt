/*
 * Pairs a user id with a receive_message code; the companion lists codes 1 to 3.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

/**
 * 消息设置
 */
data class MessageSetting(
    @SerializedName("user_id") var userId: String,
    @SerializedName("receive_message") var receiveType: Int
) {
    /**
     * Private setters leave these codes read-only outside.
     */
    companion object {
        var RECEIVE_TYPE_ALL = 1
            private set
        var RECEIVE_TYPE_FOLLOWING = 2
            private set
        var RECEIVE_TYPE_FOLLOWERS = 3
            private set
    }
}
