/*
 * Turns Speaker DTOs into SpeakerVO view objects, nesting each speaker's company as an SCompanyVO
 * through SCompanyVO.convert; convertList applies the same mapping to a whole list.
 */
package cn.lanvavik.adatafintech.ui.videoplay

import cn.lanvavik.adatafintech.data.dto.Speaker

data class SpeakerVO(
    var id: String,
    var avatar: String?,
    var company: SCompanyVO?,
    var company_id: String?,
    var crm_user_id: String?,
    var crm_user_realname: String?,
    var description: String?,
    var position: String?,
    var ppt: List<String>,
    var userFrom: String,
    var isIdentified: Boolean,
    var isMefollow: Boolean
) {
    companion object {
        fun convert(it: Speaker): SpeakerVO {
            return SpeakerVO(it.id,
                it.avatar,
                SCompanyVO.convert(it.company),
                it.company_id,
                it.crm_user_id,
                it.crm_user_realname,
                it.description,
                it.position,
                it.ppt ?: arrayListOf(),
                it.userFrom, it.isIdentified, it.isMefollow)
        }

        /**
         * Returns a new list with one SpeakerVO per input speaker, in the same order; an empty
         * input gives an empty list.
         */
        fun convertList(sList: List<Speaker>): List<SpeakerVO> {
            val list = arrayListOf<SpeakerVO>()
            sList.forEach {
                list.add(SpeakerVO.convert(it))
            }
            return list
        }
    }
}
