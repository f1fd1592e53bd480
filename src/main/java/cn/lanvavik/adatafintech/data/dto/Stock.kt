/*
 * Holds a stock's company id, code, name, mark and its StockField properties list.
 */
package cn.lanvavik.adatafintech.data.dto

data class Stock(
    val company_id: String?,
    val company_code: String?,
    val name: String?,
    val mark: String?,
    val properties: ArrayList<StockField>
)
