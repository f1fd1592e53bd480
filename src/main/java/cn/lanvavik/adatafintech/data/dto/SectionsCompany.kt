/*
 * Gson-mapped company records, with a paged list wrapper and a nested stock quote whose JSON keys
 * come from the annotations.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson reads shortName from either "short_name" or "name"; admin and stock are declared nullable.
 */
data class SectionsCompany(
    var id: String,
    @SerializedName(
        value = "short_name",
        alternate = ["name"]
    )
    var shortName: String,
    var code: String,
    var summary: String,
    var logo: String,
    var pinyin: String,
    @SerializedName(
        "full_name"
    )
    var fullName: String,
    @SerializedName(
        "admin_user"
    )
    var admin: User?,
    var stock: SectionStock?
) : Serializable {

    companion object {
        /**
         * Pairs a company list with "page_size"; unlike the other two classes it is not
         * Serializable.
         */
        data class PageData(
            @SerializedName("data") var data: List<SectionsCompany>,
            @SerializedName("page_size") var pageSize: Int
        )

        /**
         * Only name and code are non-null; the three quote strings may be null.
         */
        data class SectionStock(
            val name: String,
            val code: String,
            val pchg: String?,
            val chg: String?,
            val newest: String?
        ) : Serializable
    }
}
