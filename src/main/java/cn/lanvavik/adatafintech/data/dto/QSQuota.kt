/*
 * Mutable holder of string names and weight, optional dates and value, and nullable Float start
 * and end bounds.
 */
package cn.lanvavik.adatafintech.data.dto

data class QSQuota(
        var quotum_name:String,
        var enname:String,
        var weight:String,
        var date:String?,

        var start_date:String?,
        var end_date:String?,

        var value:String?,

        var start_data:Float?,
        var end_data:Float?
)
