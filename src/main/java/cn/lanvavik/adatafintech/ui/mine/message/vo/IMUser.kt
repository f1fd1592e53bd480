package cn.lanvavik.adatafintech.ui.mine.message.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable so it can be put into an Intent or Bundle. Gson reads the identified flag from the
 * JSON key is_identified.
 */
data class IMUser(
        var id: String,
        var name: String,
        var portrait: String,
        var userFrom: String = "User",
        @SerializedName("is_identified") var isIdentified: Boolean = false
) : Serializable
