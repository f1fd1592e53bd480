/*
 * Mutable table row model: type marks a LIST data row or a BTN button row, and it carries the
 * title, stock code, cells, selection state and attached objects.
 */
package cn.lanvavik.adatafintech.widget.table

import cn.lanvavik.adatafintech.data.dto.Stock

class TableRowVO {

    companion object {
        const val LIST = 0      // 表格数据
        const val BTN = 1       // 按钮
    }

    var type = LIST
    var title = ""          // 第一列数据
    var stockNumber = ""    // 股票代码
    val cells = ArrayList<String>()
    var selected = false
    var stock: Stock? = null
    var data: Any? = null

}
