/*
 * Bundles QSQuota entries and company codes, with paging that defaults to page 1 and 20 per page.
 */
package cn.lanvavik.adatafintech.data.dto

import java.util.ArrayList

data class QSReqBody(
        var quotum:ArrayList<QSQuota>,
        var company_codes:ArrayList<String>,
        var total_weight:Int = 0,
        var page:Int = 1,
        var per_page:Int = 20,
        var is_add:Int = 0
)
