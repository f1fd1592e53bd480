/*
 * Pairs a list of SearchCom entries with a mutable list of SearchInv investor records.
 */
package cn.lanvavik.adatafintech.data.dto

import java.util.ArrayList

data class SearchResult(
    val companies: ArrayList<SearchCom>,
    var inv_tors: ArrayList<SearchInv>
)
