/*
 * Loads content for the data screen from DataModel and hands the results to the view. Each request
 * goes through bind and then subscribe. Success goes to a ViewInterface callback, and every
 * failure goes to the shared errHandler, which ends in onFail. fetchDataHomeInfo passes home info
 * straight to the view. fetchStockList reshapes a stock list into a grid of TableCellVO rows
 * before calling onTableFetched.
 */
package cn.lanvavik.adatafintech.ui.main.data

import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.DataHome
import cn.lanvavik.adatafintech.data.dto.Stock
import cn.lanvavik.adatafintech.data.dto.StockList
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.DataModel

class DataPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onDataHomeInfoFetched(dataHome: DataHome)
        fun onListFetched(type: StockList.TYPE, stocks: ArrayList<Stock>)
        fun onTableFetched(type: StockList.TYPE, cells: ArrayList<Array<TableCellVO>>)
        fun onFail()
    }

    /**
     * Every error is logged, and the view is told so the user sees the failure.
     */
    val errHandler: (Throwable) -> Unit = { t ->
        if (t is ApiException) {
            // ApiException carries its own msg text, so that is logged; any other throwable logs
            // its standard message.
            Log.e("DataPresenter", "msg=${t.msg}")
        } else {
            Log.e("DataPresenter", "msg=${t.message}")
        }
        view.onFail()
    }

    fun fetchDataHomeInfo() {
        bind(DataModel.dataHome()).subscribe(
            { view.onDataHomeInfoFetched(it) },
            errHandler
        )

        // 获取行政区列表
        bind(DataModel.plateList()).subscribe(
            {
                val cityList = it.cities
            },
            errHandler
        )
    }

    /**
     * Builds a table with stocks running across as columns and their properties running down as
     * rows.
     */
    fun fetchStockList(type: StockList.TYPE) {
        // Example: three stocks with two properties each give three rows. The header holds the
        // label cell, three stock names and two blank cells, and each property row starts with the
        // first stock's property name.
        bind(DataModel.dataList(type).map {
            // One label column plus five stock columns: the header reads it[0]..it[4], a column with
            // no stock stays blank and stocks past the fifth are left out.
            val colCount = 6
            val cellsList = ArrayList<Array<TableCellVO>>()

            // Only the five listed types have a layout. Any other type matches no branch, so an
            // empty list reaches onTableFetched.
            when (type) {
                StockList.TYPE.neeq_list,
                StockList.TYPE.financial_ranking,
                StockList.TYPE.make_market_notify,
                StockList.TYPE.neeq_putup,
                StockList.TYPE.neeq_bonuses ->
                    run {
                        // header
                        cellsList.add((Array(colCount) { col ->
                            when (col) {
                                0 -> TableCellVO("股票简称")
                                else -> TableCellVO(
                                    it.getOrNull(col - 1)?.name,
                                    it.getOrNull(col - 1)?.company_code,
                                    stock = it.getOrNull(col - 1)
                                )
                            }
                        }))

                        // property name
                        // content
                        it.take(colCount - 1).forEachIndexed { rowIdx: Int, item: Stock ->
                            if (rowIdx == 0) {
                                // Property rows are created once, from the first stock, so the row
                                // labels and the row count come from it. An empty stock list
                                // yields only the header row.
                                item.properties.forEach { property ->
                                    cellsList.add((Array(colCount) {
                                        if (it == 0) TableCellVO(property.name)
                                        else TableCellVO("")
                                    }))
                                }
                            }

                            // properties
                            item.properties.forEachIndexed { propIdx, property ->
                                cellsList[propIdx + 1][rowIdx + 1] =
                                        TableCellVO(property.value ?: "-")
                            }
                        }
                    }
            }

            return@map cellsList
        }).subscribe(
            { cells -> view.onTableFetched(type, cells) },
            errHandler
        )
    }
}
