/*
 * Holds one search result row, either a section header or an article, company or people item, told
 * apart by type.
 */
package cn.lanvavik.adatafintech.ui.search

data class SearchResultVO(
    var title: String,
    var module: String,
    var coverUrl: String,
    var subtitle: String,
    var type: Int = ITEM_ARTICLE,
    var data: Any? = null,
    var canShowAll: Boolean = true,
    var isVideo:Boolean=false
) {
    companion object {
        const val ITEM_ARTICLE = 1
        const val ITEM_COMPANY = 2
        const val ITEM_PEOPLE = 3
        /**
         * Zero marks a header row rather than an item.
         */
        const val SECTION = 0
    }
}
