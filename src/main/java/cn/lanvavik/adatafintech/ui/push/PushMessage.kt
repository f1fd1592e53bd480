/*
 * Maps the JSON payload of a push onto PushMessage with Gson and decodes it from the raw broker
 * buffer. The body field is kept as an unparsed JsonElement, so its shape can depend on the
 * notification type, and parserMessage turns it into a Message<IMBody> in a second step.
 */
package cn.lanvavik.adatafintech.ui.push

import cn.lanvavik.adatafintech.data.DataLayer
import cn.lanvavik.adatafintech.data.dto.message.IMBody
import cn.lanvavik.adatafintech.data.dto.message.Message

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

import org.fusesource.hawtbuf.Buffer

/**
 * 推送消息数据
 */
data class PushMessage(
        /**
         * 推送消息id
         */
        @SerializedName("notifiable_id")
        val id: String,
        /**
         * 发送推送消息人Id
         */
        @SerializedName("sender_id")
        val fromId: String,
        /**
         * 接受推送消息人Id
         */
        @SerializedName("receiver_id")
        val toId: String,
        /**
         *  消息类型: 20- IM
         */
        @SerializedName("notification_type")
        val type: Int,
        @SerializedName("subject")
        val subject: String,

        @SerializedName("body")
        var body: JsonElement?
) {

    companion object {

        /**
         * Uses DataLayer's Gson instance instead of a new one, so both steps share one
         * configuration.
         */
        private val gson: Gson = DataLayer.gson

        /**
         * Returns null for a null or zero-length buffer; otherwise the bytes are read as UTF-8 and
         * given to Gson.
         */
        fun parser(body: Buffer?): PushMessage? {
            return if (body != null && !body.isEmpty) {
                gson.fromJson(body.utf8().toString(), PushMessage::class.java)
            } else {
                null
            }
        }

        /**
         * Generic types are erased at runtime, so the cast is not checked against IMBody; callers
         * find the body's real class with is-checks.
         */
        fun parserMessage(body: JsonElement): Message<IMBody>? {
            return gson.fromJson(body, Message::class.java) as Message<IMBody>
        }

    }
}
