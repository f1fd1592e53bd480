/*
 * Holds three strings: an id, a description and a description_value.
 */
package cn.lanvavik.adatafintech.data.dto

data class QuickQuota(
        var id:String,
        var description:String,
        var description_value:String
)
