/*
 * Builds the rows of a quota picker and loads the data for one chosen quota, handing results to
 * the view. getQuotas turns the grouped quota list into left-hand section labels, a flat list of
 * section and expandable-header rows, and a map from each header row to its item row. getQuotaData
 * fills a QuotaVO with the date range, the value range, the type titles and the weight from the
 * fetched data, then copies these into its selected fields as defaults. Both calls report results
 * and failures to the view through errHandler.
 */
package cn.lanvavik.adatafintech.ui.data.quotasetter

import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.model.DataModel

class QuotaSetterPresenter(private val view: QuotaSetterPresenter.ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {
        fun quotasGot(leftSections: ArrayList<LeftSectionVO>, quotas: ArrayList<QuotaVO>, childs: HashMap<QuotaVO, QuotaVO>)
        fun quotaDataGot(quotaVO: QuotaVO)
        fun onFail()
    }

    /**
     * Shared error path for both loads: it logs the failure and then tells the view with onFail.
     */
    val errHandler: (Throwable) -> Unit = {
        Log.e("FilterPresenter", "msg:${it.message}\tcause:${it.cause}")
        view.onFail()
    }

    fun getQuotas() {
        DataModel.listQuotas().map {
            val leftSections = arrayListOf(LeftSectionVO("已选指标", true))
            val quotas = ArrayList<QuotaVO>()
            val childs = HashMap<QuotaVO, QuotaVO>()
            // Counts rows in quotas, so each group's rightPosition is the index of its SECTION
            // row. For example, group A with two children puts A at 0 and its children at 1 and 2,
            // so group B's section is at 3.
            var position = 0
            for (quotaGroup in it) {
                leftSections += LeftSectionVO(quotaGroup.parent.name).also { s -> s.rightPosition = position++ }
                quotas += QuotaVO(QuotaVO.SECTION, quotaGroup.parent.name, null)

                for (q in quotaGroup.children) {
                    val qs = QuotaVO(QuotaVO.ITEM_EXPAND_HEADER, q.name)
                    val qi = QuotaVO(QuotaVO.ITEM, null, q)

                    quotas.add(qs)
                    // Only header rows go into quotas. The ITEM row is reached through this map,
                    // keyed by object identity because QuotaVO does not override equals.
                    childs[qs] = qi
                    ++position
                }
            }

            Triple(leftSections, quotas, childs)
        }.bind().subscribe({
            view.quotasGot(it.first, it.second, it.third)
        }, errHandler)
    }

    fun getQuotaData(quotaVO: QuotaVO, start_date: String = "", end_date: String = "") {
        // Only ITEM rows carry a quota. A null here throws at once, before the request starts.
        val q = quotaVO.quota!!
        DataModel.getQuotaData(q.name, q.d_type, start_date, end_date).map {
            quotaVO.startTime = it.date_range?.start_date
            quotaVO.endTime = it.date_range?.end_date
            // Seeding with the extremes lets the first counted value replace both bounds.
            quotaVO.min = Float.MAX_VALUE
            quotaVO.max = -Float.MAX_VALUE

            // a missing value anywhere clears the range
            when (q.d_type) {
                0, 2 -> it.items.forEach {
                    it.companies_data.forEach {
                        if (quotaVO.min != null) {
                            // When min is already null, the guard above skips the remaining
                            // entries, so the range stays cleared.
                            if (it.x == null) {
                                quotaVO.min = null
                                quotaVO.max = null
                            } else if (it.company_codes.size > 0) {
                                if (it.x!! < quotaVO.min!!)
                                    quotaVO.min = it.x
                                if (it.x!! > quotaVO.max!!)
                                    quotaVO.max = it.x
                            }
                        }
                    }
                }
                // This type takes its range from the first item only.
                3 -> it.items[0].companies_data.forEach {
                    if (quotaVO.min != null) {
                        if (it.x == null) {
                            quotaVO.min = null
                            quotaVO.max = null
                        } else if (it.company_codes.size > 0) {
                            if (it.x!! < quotaVO.min!!)
                                quotaVO.min = it.x
                            if (it.x!! > quotaVO.max!!)
                                quotaVO.max = it.x
                        }
                    }
                }
                else  -> {
                    quotaVO.min = null
                    quotaVO.max = null
                }
            }


            // A weight of 0 becomes null; any other weight becomes 1.
            quotaVO.weight = if (q.weight == 0) null else 1
            if (q.d_type == 4 || q.d_type == 3)
                quotaVO.types = it.items.map { it.title }.toTypedArray()

            if (q.d_type == 2) {
                if (start_date != "") {
                    quotaVO.selectedStartTime = start_date
                    quotaVO.selectedEndTime = end_date
                } else {
                    // Without a start date, this type defaults to a single day, the end of the
                    // returned range.
                    quotaVO.selectedStartTime = quotaVO.endTime
                    quotaVO.selectedEndTime = quotaVO.endTime
                }
            } else {
                quotaVO.selectedStartTime = quotaVO.startTime
                quotaVO.selectedEndTime = quotaVO.endTime
            }

            // The selected fields start out as copies of the loaded values, so the view opens
            // showing the full range.
            quotaVO.selectedType = quotaVO.types?.get(0)
            quotaVO.selectedMin = quotaVO.min
            quotaVO.selectedMax = quotaVO.max
            quotaVO.selectedWeight = quotaVO.weight
            quotaVO.quota.data = it

            quotaVO
        }.bind().subscribe({
            view.quotaDataGot(it)
        }, errHandler)
    }
}
