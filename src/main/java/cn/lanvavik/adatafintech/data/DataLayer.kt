package cn.lanvavik.adatafintech.data

import cn.lanvavik.adatafintech.data.dto.message.Message
import cn.lanvavik.adatafintech.data.interceptor.HeaderInterceptor

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer

import okhttp3.OkHttpClient

object DataLayer {

    /**
     * The hierarchy adapter matches Message by its raw class, so both Message and Message<IMBody>
     * go through Message.deserialize.
     */
    val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(Message::class.java, JsonDeserializer { json, _, context ->
                Message.deserialize(json, context)
            })
            .create()

    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .build()

    /**
     * Set by the system property fintech.dev.
     */
    fun isDev(): Boolean = System.getProperty("fintech.dev", "false").toBoolean()
}
