/*
 * Carries mutable search parameters: a module and a query string q, with paging defaults.
 */
package cn.lanvavik.adatafintech.data.dto.search

data class SearchRequest(
    var module:String,
    var q:String,
    var last_id: String = "0",
    var direction: String = "old",
    var limit: Int = 3
)
