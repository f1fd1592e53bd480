/*
 * Models a speaker record read from JSON through Gson, with the employer nested as SpeakerCompany.
 * SpeakerCompany can turn itself into the app's Company model.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

data class Speaker(
    var id: String,
    var avatar: String?,
    var company: SpeakerCompany,
    var company_id: String,
    var crm_user_id: String,
    var crm_user_realname: String,
    var description: String,
    var position: String,
    var ppt: List<String>,
    @SerializedName("user_from")
    var userFrom: String,
    @SerializedName("is_identified")
    var isIdentified: Boolean,
    @SerializedName("is_me_following_this_user")
    var isMefollow: Boolean
) {

    data class SpeakerCompany(
        var id: String,
        var code: String?,
        var logo: String?,
        var name: String,
        var summary: String?,
        @SerializedName("company_cat_id")
        var categoryId: String,
        var all_section_cat_id: String,
        var region_cat_id: String
    ){
        /**
         * Passes the trimmed name as both the second and third arguments, and builds a Category
         * from categoryId with a fixed label; logo, summary and the two other category ids are
         * dropped.
         */
        fun toCompany(): Company{
            // Gson can leave non-null fields null, so fall back to empty strings
            return Company(id ?: "", (name ?: "").trim(), (name ?: "").trim(), code ?: "", Category(categoryId ?: "", "未知"))
        }
    }
}
