/*
 * Holds one named stock attribute whose value may be null.
 */
package cn.lanvavik.adatafintech.data.dto

data class StockField(
    val name: String,
    val value: String?
)
