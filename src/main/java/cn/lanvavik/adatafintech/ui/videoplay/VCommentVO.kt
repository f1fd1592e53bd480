/*
 * Defines the comment record shown in the video player as a Gson-annotated data class. The
 * companion's convert fills it field by field from a VideoComment DTO, and convertList applies
 * convert to each element of a list.
 */
package cn.lanvavik.adatafintech.ui.videoplay

import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.dto.VideoComment

import com.google.gson.annotations.SerializedName

data class VCommentVO(
        @SerializedName("id")
        val id: String,

        @SerializedName("user_id")
        val usersId: String,

        @SerializedName("video_id")
        val videoId: String,

        @SerializedName("parent_user")
        val parentUser: User?,

        @SerializedName("created_at")
        val createTime: Long,

        @SerializedName("body")
        val message: String?,

        @SerializedName("liked")
        var isliked: Boolean,

        @SerializedName("user")
        val user: User

) {
    companion object {

        /**
         * Copies each field in constructor order. The DTO's users field becomes user, and isliked
         * is the only var field.
         */
        fun convert(it: VideoComment): VCommentVO {
            return VCommentVO(
                    it.id,
                    it.usersId,
                    it.videoId,
                    it.parentUser,
                    it.createTime,
                    it.message,
                    it.isliked,
                    it.users
                    )
        }

        /**
         * The result keeps the input order, and an empty input list gives an empty list.
         */
        fun convertList(mList: List<VideoComment>): List<VCommentVO> {
            val list = mutableListOf<VCommentVO>()
            mList.forEach {
                list.add(convert(it))
            }
            return list
        }
    }

}
