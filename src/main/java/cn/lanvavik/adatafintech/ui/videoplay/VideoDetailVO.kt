/*
 * Builds the video-detail model from a VideoDetail<Video> DTO. The nested video goes through
 * VideoVO.convert, the speakers go through SpeakerVO.convertList, and both counts are copied
 * unchanged.
 */
package cn.lanvavik.adatafintech.ui.videoplay

import cn.lanvavik.adatafintech.data.dto.VideoDetail
import cn.lanvavik.adatafintech.data.dto.video.Video

import com.google.gson.annotations.SerializedName

data class VideoDetailVO(
        @SerializedName("video")
        val video: VideoVO,

        @SerializedName("presenters")
        val speakers: List<SpeakerVO>,

        @SerializedName("views_count")
        val viewsCount: Int,

        @SerializedName("comments_count")
        val commentsCount: Int
) {

    companion object {

        /**
         * The speakers list is serialized under the presenters key, so Gson reads and writes
         * presenters, not speakers.
         */
        fun convert(it: VideoDetail<Video>): VideoDetailVO {
            return VideoDetailVO(
                    VideoVO.convert(it.video),
                    SpeakerVO.convertList(it.speakers),
                    it.viewsCount,
                    it.commentsCount)
        }
    }
}
