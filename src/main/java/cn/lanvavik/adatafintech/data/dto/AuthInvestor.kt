/*
 * Holds an investor authentication record that Gson parses from JSON, with its status and handling
 * details.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Annotated fields read snake_case JSON keys, such as focus_areas into areas; the other fields
 * match their property names.
 */
data class AuthInvestor(
        var id: String,
        var card: String,
        @SerializedName("focus_areas")
        var areas: List<InvestArea>,
        @SerializedName("investment_scope")
        var scope: String,
        @SerializedName("investment_case")
        var case: List<InvestCase>,
        var status: String,
        @SerializedName("handle_content")
        var handleContent: String,
        @SerializedName("handle_time")
        var handleTime: String)
