/*
 * Carries a parent record's identifiers, two names and an integer weight.
 */
package cn.lanvavik.adatafintech.data.dto

data class QuotaParent(
        var enname: String,
        var id: String,
        var name: String,
        var weight: Int
)
