/*
 * Holds one conversation row of an IM contact list, filled by Gson through the SerializedName
 * keys, and turns its raw last-message JSON into a one-line preview. lastMessageText parses the
 * body once with IMBody.parser using msg_type, keeps the result, and then picks a preview string
 * by body subtype.
 */
package cn.lanvavik.adatafintech.data.dto

import cn.lanvavik.adatafintech.data.dto.message.AuthBody
import cn.lanvavik.adatafintech.data.dto.message.CardBody
import cn.lanvavik.adatafintech.data.dto.message.IMBody
import cn.lanvavik.adatafintech.data.dto.message.ImageBody
import cn.lanvavik.adatafintech.data.dto.message.TextBody

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class IMContacts(
        @SerializedName("f_id") var fromId: String,
        @SerializedName("t_id") var toId: String,
        @SerializedName("f_user_type") var fromUserType: String,
        @SerializedName("t_user_type") var toUserType: String,
        @SerializedName("nickname") var name: String = "",
        @SerializedName("avatar") var portrait: String = "",
        @SerializedName("un_read_count") var unreadCount: Int,
        @SerializedName("created_at") var lastMessageTime: Long,
        @SerializedName("msg_type") var type: Int,
        @SerializedName("body") var lastMessage: JsonElement,
        @SerializedName("is_identified") var isIdentified: Boolean = false) {
    // Parsed lazily from lastMessage on first access
    private var lastMessageIMBody: IMBody? = null
    val lastMessageText: String
        get() {
            if (lastMessageIMBody == null) {
                // A null result is not stored, so the parse runs again on the next read. A stored
                // body is kept even if type or lastMessage are reassigned later.
                lastMessageIMBody = IMBody.parser(type, lastMessage)
            }
            // Text bodies show their own text and images show a fixed tag. Cards quote the
            // nickname and auth requests quote the title. Any other body, or null, gives "-".
            return when (lastMessageIMBody) {
                is TextBody -> (lastMessageIMBody as TextBody).text
                is ImageBody -> "[图片]"
                is CardBody -> "给你发来一条“${(lastMessageIMBody as CardBody).nickname}”的名片"
                is AuthBody -> "申请认证成为“${(lastMessageIMBody as AuthBody).title}”"
                else -> "-"
            }
        }

}
