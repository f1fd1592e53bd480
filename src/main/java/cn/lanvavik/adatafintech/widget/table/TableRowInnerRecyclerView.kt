/*
 * RecyclerView for a table row's inner list, which can only be built through the constructor that
 * takes XML attributes.
 */
package cn.lanvavik.adatafintech.widget.table

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * 表格行内嵌数据列表
 */
class TableRowInnerRecyclerView : RecyclerView {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun scrollTo() {
    }
}
