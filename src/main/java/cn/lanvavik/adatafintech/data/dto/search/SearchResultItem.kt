/*
 * Describes one search hit as a single flat record that Gson deserializes, with article, video,
 * company and user fields side by side in one class.
 */
package cn.lanvavik.adatafintech.data.dto.search

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Gson maps JSON keys to these property names directly, except company_name and company_pinyin,
 * which read the keys name and pinyin; Gson does not enforce Kotlin non-null types, so a missing
 * key can still leave a non-null field null.
 */
data class SearchResultItem(val id: String,
                         val title: String,
                         val company_id: String?,
                         val banner: String,
                         val created_at: Long,
                         val section: Cat?,
                         val video_cat: Cat?,
                         val video_type: Int,
                         val authors: ArrayList<Author>?,
                         val is_video: Boolean,
                         val description: String,
                         val description_value: String,
                         val company_code: String,
                         @SerializedName("name")
                         val company_name: String,
                         @SerializedName("pinyin")
                         val company_pinyin: String,
                         val realname: String,
                         val nickname: String,
                         val avatar: String,
                         val abstract: String,
                         val user_from: String,
                         val is_identified: Boolean) {

    /**
     * The property getter for is_video already has the JVM name is_video, so this function needs
     * the JvmName to avoid a signature clash; Java callers see it as isVideoOf().
     */
    @JvmName("isVideoOf") fun is_video() = is_video
}
