/*
 * Holds one stock row; every field is a String named in snake_case.
 */
package cn.lanvavik.adatafintech.data.dto

data class OptionalStock(
    val company_id: String,
    val closing_price: String,
    val company_code: String,
    val deal_date: String,
    val company_name: String,
    val pchg: String
)
