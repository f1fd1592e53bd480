package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

/**
 * One row of the cities.json asset: level "1" is a province, level "2" a city whose parentId is
 * its province's id.
 */
data class City(
        var id: String,
        var name: String,
        var level: String,
        @SerializedName("parent_id") var parentId: String
)
