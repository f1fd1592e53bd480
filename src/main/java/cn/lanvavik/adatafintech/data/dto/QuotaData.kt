/*
 * Pairs a list of Item entries with a nullable DataRange.
 */
package cn.lanvavik.adatafintech.data.dto

data class QuotaData(
        var items: ArrayList<Item>,
        var date_range: DataRange?
)
