/*
 * One table cell: display title, optional subtitle, tag and linked stock.
 */
package cn.lanvavik.adatafintech.ui.main.data

import cn.lanvavik.adatafintech.data.dto.Stock

data class TableCellVO(
    var title: String?,
    var sub: String? = null,
    var tag: Any? = null,
    var stock: Stock? = null
)
