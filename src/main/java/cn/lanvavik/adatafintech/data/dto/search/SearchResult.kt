/*
 * Groups one module's named results; the list is a mutable ArrayList.
 */
package cn.lanvavik.adatafintech.data.dto.search

data class SearchResult(
    val module:String,
    val name:String,
    val list:ArrayList<SearchResultItem>
)
