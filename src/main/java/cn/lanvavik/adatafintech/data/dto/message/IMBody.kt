package cn.lanvavik.adatafintech.data.dto.message

import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * 消息体
 */
interface IMBody {

    companion object {
        const val TYPE_TEXT = 1
        const val TYPE_IMAGE = 2
        const val TYPE_CARD = 3
        const val TYPE_AUTH = 4
        const val TYPE_ACTION = 5

        private val gson = Gson()

        /**
         * Picks the body class by msg_type. Text and image bodies may come as a bare string; an
         * unknown type or a missing body gives NoBody, a malformed body throws.
         */
        fun parser(type: Int, body: JsonElement?): IMBody {
            if (body == null || body.isJsonNull) {
                return NoBody()
            }
            return when (type) {
                TYPE_TEXT -> if (body.isJsonPrimitive) TextBody(body.asString) else gson.fromJson(body, TextBody::class.java)
                TYPE_IMAGE -> if (body.isJsonPrimitive) ImageBody(body.asString) else gson.fromJson(body, ImageBody::class.java)
                TYPE_CARD -> gson.fromJson(body, CardBody::class.java)
                TYPE_AUTH -> gson.fromJson(body, AuthBody::class.java)
                TYPE_ACTION -> gson.fromJson(body, ActionBody::class.java)
                else -> NoBody()
            }
        }
    }
}
