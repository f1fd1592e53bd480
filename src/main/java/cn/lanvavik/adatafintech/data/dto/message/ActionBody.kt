/*
 * Gson maps this message body from the JSON keys in its SerializedName annotations, so a property
 * can be renamed without changing the wire format.
 */
package cn.lanvavik.adatafintech.data.dto.message

import com.google.gson.annotations.SerializedName

/**
 * Three fields come from redirect_ keys and three from original_ keys.
 */
data class ActionBody(
    /**
     * 原创twitter Id
     */
    @SerializedName("redirect_twitter_id")
    var id: String,

    /**
     * 原创 twitter评论Id
     */
    @SerializedName("redirect_twitter_comment_id")
    var commentId: String,

    /**
     * 原创类型
     */
    @SerializedName("redirect_type")
    var redirectType: String,

    @SerializedName("original_twitter_id")
    var originalId: String,

    @SerializedName("original_twitter_comment_id")
    var originalCommentId: String,

    /**
     * 原创内容
     */
    @SerializedName("original_content")
    var content: String
) : IMBody
