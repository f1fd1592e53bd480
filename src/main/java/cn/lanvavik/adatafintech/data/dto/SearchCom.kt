/*
 * Record whose code property Gson fills from the JSON key company_code, while the other fields
 * match by name.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

data class SearchCom(
        var id: String,
        var name: String,
        @SerializedName("company_code") var code: String,
        var stock_market: Int,
        var status: Int,
        var full_pinyin: String,
        var pinyin: String
)
