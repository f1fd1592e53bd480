/*
 * Mutable holder whose data field stays null unless a QuotaData is supplied.
 */
package cn.lanvavik.adatafintech.data.dto

data class Quota(
        var d_type:Int,
        var enname:String,
        var id:String,
        var name:String,
        var weight:Int,
        var data:QuotaData? = null
)
