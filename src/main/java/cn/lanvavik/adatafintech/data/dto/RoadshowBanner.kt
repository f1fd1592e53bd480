/*
 * Gson-mapped banner record that derives a display label from its integer actionType.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

data class RoadshowBanner(
        val id : String,
        @SerializedName("mobilebannerable_id") val resourceId: String?,
        @SerializedName("mobilebannerable_type") val resourceType:String,
        val img : String,
        val url : String,
        @SerializedName("banner_type") val actionType: Int
) {
    /**
     * Worked out on each read: 1 and 2 get their own labels, and any other value, such as 0, falls
     * to the last one.
     */
    val actionTypeText
            get () = when (actionType) {
                1 -> "现场直播"
                2 -> "在线路演"
                else -> "栏目视频"
            }
}
