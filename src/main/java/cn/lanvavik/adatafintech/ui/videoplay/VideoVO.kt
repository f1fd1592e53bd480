/*
 * Holds the video fields the player screen reads, built from a Video DTO. convert reduces the enum
 * VideoType to the Int codes in Type and copies every other field unchanged. convertList applies
 * convert to each video in order.
 */
package cn.lanvavik.adatafintech.ui.videoplay

import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.video.CompanyVideo
import cn.lanvavik.adatafintech.data.dto.video.Video
import cn.lanvavik.adatafintech.data.dto.video.VideoType

/**
 * This is a plain class rather than a data class and has no Gson annotations, so equals compares
 * object identity.
 */
class VideoVO(
        val id: String,

        val title: String,

        val description: String?,

        val videoType: Int,

        val videoUrl: String,

        val thumbUrl: String?,   //封面图

        val duration: Int,

        val startTime: Long,
        val endTime: Long,

        val viewsCount: Long,

        val category: Category,

        val company: CompanyVideo.Companion.InnerCompany?
) {

    /**
     * These Int codes are stored in videoType. They are ordinary vals, not const.
     */
    object Type {
        val LIVE = 1
        val COMPANY = 2
        val COLUMN = 3
    }

    companion object {

        fun convert(it: Video): VideoVO {
            // Starts as COMPANY, so any VideoType value that the when below does not list still
            // maps to 2.
            var videoType = Type.COMPANY
            when (it.videoType) {
                VideoType.LIVE -> videoType = Type.LIVE
                VideoType.COMPANY -> videoType = Type.COMPANY
                VideoType.COLUMN -> videoType = Type.COLUMN
            }

            return VideoVO(
                    it.id,
                    it.title,
                    it.description,
                    videoType,
                    it.videoUrl,
                    it.thumbUrl,
                    it.duration,
                    it.startTime,
                    it.endTime,
                    it.viewsCount,
                    it.category,
                    it.company
            )
        }

        /**
         * Keeps the input order, and an empty input list yields an empty list.
         */
        fun convertList(sList: List<Video>): List<VideoVO> {
            val list = mutableListOf<VideoVO>()
            sList.forEach {
                list.add(convert(it))
            }
            return list
        }
    }
}
