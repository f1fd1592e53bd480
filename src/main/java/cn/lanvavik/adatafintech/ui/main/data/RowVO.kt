/*
 * Row model that pairs a view-type code from the companion constants with a title and a mutable
 * payload.
 */
package cn.lanvavik.adatafintech.ui.main.data

data class RowVO(
    val type: Int,
    val title: String,
    var data: Any?
) {
    companion object {
        const val INDEX = 0
        const val CUSTOM = 1
        const val SECTION = 2
        const val LIST = 4
        const val BOARD = 5
        const val BOTTOM = 6
        const val TABLE = 100
    }
}
