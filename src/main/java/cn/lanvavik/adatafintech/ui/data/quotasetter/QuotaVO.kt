/*
 * Holds one row of the quota picker, together with the loaded values of a quota and the user's
 * choices for it. The type is one of the companion constants. SECTION and header rows put a name
 * in data. ITEM rows carry the quota instead. The fields without the selected prefix hold what
 * getQuotaData loaded. The selected fields start as copies of them.
 */
package cn.lanvavik.adatafintech.ui.data.quotasetter

import cn.lanvavik.adatafintech.data.dto.Quota

class QuotaVO(
        val type: Int,
        val data: Any?,
        val quota: Quota? = null,
        var startTime: String? = null,
        var endTime: String? = null,
        var types: Array<String>? = null,
        var min: Float? = null,
        var max: Float? = null,
        var weight: Int? = null,
        var selectedStartTime: String? = null,
        var selectedEndTime: String? = null,
        var selectedType: String? = null,
        var selectedMin: Float? = null,
        var selectedMax: Float? = null,
        var selectedWeight: Int? = null,
        var selectedCompanyCode: ArrayList<String> = arrayListOf()
) {
    /**
     * Set only outside these files.
     */
    var isSelected = false

    companion object {
        const val ITEM_EXPAND_HEADER = 0
        const val ITEM = 1
        const val SECTION = 2
    }
}
