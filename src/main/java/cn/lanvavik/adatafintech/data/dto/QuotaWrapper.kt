/*
 * Groups a list of Quota children under one QuotaParent record.
 */
package cn.lanvavik.adatafintech.data.dto

data class QuotaWrapper(
        var children: ArrayList<Quota>,
        var parent: QuotaParent
)
