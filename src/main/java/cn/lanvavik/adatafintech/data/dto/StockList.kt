/*
 * Wraps a possibly null list of stocks.
 */
package cn.lanvavik.adatafintech.data.dto

import java.util.ArrayList

data class StockList(
    val list: ArrayList<Stock>?
) {
    /**
     * The constants are lowercase, so name() returns these exact underscore strings.
     */
    enum class TYPE {
        neeq_list, financial_ranking, make_market_notify,
        neeq_putup, neeq_bonuses, neeq_seo, regional_plates,
        apply_plates
    }
}
