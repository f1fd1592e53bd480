/*
 * Holds a speaker's company as a view object. convert builds it from Speaker.SpeakerCompany, and
 * toCompany turns it into the Company DTO. When Gson fills it from JSON, categoryId is read from
 * the company_cat_id key.
 */
package cn.lanvavik.adatafintech.ui.videoplay

import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.Speaker
import com.google.gson.annotations.SerializedName

data class SCompanyVO(
        var id: String,
        var code: String?,
        var logo: String?,
        var name: String,
        var summary: String?,
        @SerializedName(value = "company_cat_id") var categoryId: String?,
        var all_section_cat_id: String?,
        var region_cat_id: String?
) {
    /**
     * Null id, code and categoryId become empty strings. The trimmed name fills both short_name
     * and stock_name.
     */
    fun toCompany() : Company {
        return Company(
                self_id = id ?: "",
                short_name = name?.trim() ?: "",
                stock_name = name?.trim() ?: "",
                stock_code = code ?: "",
                fcategory = Category(categoryId ?: "", "未知")
        )
    }
    companion object {
        fun convert(it: Speaker.SpeakerCompany): SCompanyVO {
            return SCompanyVO(it.id, it.code, it.logo, it.name,
                    it.summary,it.categoryId
            , it.all_section_cat_id, it.region_cat_id)
        }
    }
}
