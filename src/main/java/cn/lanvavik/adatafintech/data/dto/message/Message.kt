/*
 * Models a message whose body type varies, and builds one from raw JSON for a Gson deserializer.
 * deserialize reads msg_type and body and passes them to IMBody.parser to get the typed body. It
 * then lets the context map the same JSON onto InnerMessage for the header fields. Those fields
 * are copied into a Message, with null strings turned into empty ones. Any exception in these
 * steps is logged and gives null rather than propagating.
 */
package cn.lanvavik.adatafintech.data.dto.message

import android.util.Log
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * T fixes the concrete body class at the type level, while deserialize always produces
 * Message<IMBody>.
 */
data class Message<T : IMBody>(
    /** 消息ID */
    @SerializedName("id") var id: String,
    /** 消息发送者的ID */
    @SerializedName("f_id") var fromId: String,
    /** 消息发送者的昵称 */
    @SerializedName(value = "f_nickname", alternate = ["nickname", "realname"])
    var fromName: String,
    /** 消息发送者的类型 */
    @SerializedName("f_user_type") var fromType: String,
    /** 消息接收者的ID */
    @SerializedName("t_id") var toId: String,
    /** 未读 */
    @SerializedName("un_read") var unread: Int,
    /** 消息创建时间 */
    @SerializedName("created_at") var createTime: Long,
    /** 消息来源, 取值见 SOURCE_* 常量 */
    @SerializedName("notification_type") var source: Int,

    var body: T
) {

    /**
     * Values compared against source; the setters are private, so they can change only inside this
     * companion.
     */
    companion object {
        val SOURCE_SYSTEM = 0
        var SOURCE_AT = 1
            private set
        var SOURCE_REPLY = 2
            private set
        var SOURCE_LIKE = 3
            private set
        var SOURCE_UNLIKE = 4
            private set
        var SOURCE_MY_FOLLOW = 11
            private set
        var SOURCE_FOLLOW_ME = 12
            private set
        var SOURCE_MY_INVITE = 15
            private set
        var SOURCE_INVITE_ME = 16
            private set
        var SOURCE_IM = 20
            private set

        fun deserialize(
            json: JsonElement, context: JsonDeserializationContext
        ): Message<IMBody>? {
            return try {
                val jsonObject = json.asJsonObject
                // A missing msg_type yields a null element, so asInt throws and the catch returns
                // null.
                val messageType = jsonObject["msg_type"].asInt
                val element = jsonObject["body"]
                val messageBody = IMBody.parser(messageType, element)

                // The header goes through InnerMessage so that absent string fields arrive as null
                // and can be defaulted below.
                val message = context.deserialize<InnerMessage>(
                    json, InnerMessage::class.java
                )
                // Callers must cast body to its concrete class themselves.
                Message<IMBody>(
                    message.id,
                    message.fromId ?: "",
                    message.fromName ?: "",
                    message.fromType ?: "",
                    message.toId ?: "",
                    message.unread,
                    message.createTime,
                    message.source,
                    messageBody
                )
            } catch (e: Exception) {
                Log.e("[Message]", "Message.deserialize() error", e)
                null
            }
        }

        /** 反序列化用的中间结构, 除 id 外的字符串字段可能为空 */
        data class InnerMessage(
            @SerializedName("id") var id: String,
            @SerializedName("f_id") var fromId: String?,
            @SerializedName(value = "f_nickname", alternate = ["nickname", "realname"])
            var fromName: String?,
            @SerializedName("f_user_type") var fromType: String?,
            @SerializedName("t_id") var toId: String?,
            @SerializedName("un_read") var unread: Int,
            @SerializedName("created_at") var createTime: Long,
            @SerializedName("notification_type") var source: Int
        )

    }
}
