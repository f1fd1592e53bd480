/*
 * Bundles a Stock list, a separately stored companies_count, QSQuota entries and an integer
 * weight.
 */
package cn.lanvavik.adatafintech.data.dto

import java.util.ArrayList

data class QuickQuotaStocksWrapper(
        val companies: ArrayList<Stock>,
        val companies_count: Int,
        val quotum: ArrayList<QSQuota>,
        val weight: Int
)
