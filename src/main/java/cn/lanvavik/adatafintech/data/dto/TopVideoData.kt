/*
 * Carries two video lists, column videos and company videos, which Gson fills from the
 * exclusive_column_videos and roadshow_videos JSON keys.
 */
package cn.lanvavik.adatafintech.data.dto

import cn.lanvavik.adatafintech.data.dto.video.ColumnVideo
import cn.lanvavik.adatafintech.data.dto.video.CompanyVideo

import com.google.gson.annotations.SerializedName

data class TopVideoData(
    @SerializedName("exclusive_column_videos")
    val columnVideos: List<ColumnVideo>,
    @SerializedName("roadshow_videos")
    val companyVideos: List<CompanyVideo>
)
