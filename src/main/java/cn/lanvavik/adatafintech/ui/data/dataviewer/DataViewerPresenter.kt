/*
 * Fetches stock lists and plate lists through DataModel and reports them to the view through
 * ViewInterface callbacks. Each stock item becomes one TableRowVO table row. firstFetch loads page
 * 0 and also builds column headers, while loadMore returns further pages without headers. Failures
 * are only logged.
 */
package cn.lanvavik.adatafintech.ui.data.dataviewer

import android.util.Log

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.Plate
import cn.lanvavik.adatafintech.data.dto.StockList
import cn.lanvavik.adatafintech.data.model.DataModel
import cn.lanvavik.adatafintech.widget.table.TableRowVO

class DataViewerPresenter(private val view: DataViewerPresenter.ViewInterface) : LiveneeqPresenter(view) {
  /**
   * Shared error callback: it logs the message and cause under the "DataViewer" tag, and the view
   * is never told.
   */
  val errHandler: (Throwable) -> Unit = {
    Log.e("DataViewer", "msg=${it.message}\tcause=${it.cause}")
  }

  /**
   * Always asks for page 0 with 20 items; id, notify_type and seo_type pass to DataModel.dataList
   * unchanged.
   */
  fun firstFetch(type: StockList.TYPE, id: Int = 0, notify_type: Int = 0, seo_type: Int = 1) {
    DataModel.dataList(type, 0, 20, id, notify_type, seo_type)
            .map {
              val headers = ArrayList<String>()
              val tableRow = ArrayList<TableRowVO>()
              // Headers come from the first item's property names, so cells line up with headers
              // only if every item lists its properties in that order; an empty result gives empty
              // headers and rows.
              if (it.size > 0) {
                it[0].properties.mapTo(headers) { it.name }
                it.forEach {
                  val vo = TableRowVO()
                  // A missing name, company code or property value is shown as "-".
                  vo.title = it.name ?: "-"
                  vo.stockNumber = it.company_code ?: "-"
                  vo.cells.addAll(it.properties.map { it.value ?: "-" })
                  vo.stock = it
                  tableRow.add(vo)
                }
              }
              // The pair carries headers first and rows second, which the subscriber unpacks.
              headers to tableRow
            }
            .bind()
            .subscribe({
              view.onFirstFetchingDone(type, it.first, it.second)
            }, { errHandler(it) })
  }

  /**
   * Uses the same row mapping as firstFetch but no headers, with 20 items for the given page.
   */
  fun loadMore(type: StockList.TYPE, page: Int, id: Int = 0, notify_type: Int = 0, seo_type: Int = 1) {
    DataModel.dataList(type, page, 20, id, notify_type, seo_type)
            .map {
              val tableRow = ArrayList<TableRowVO>()
              it.forEach {
                val vo = TableRowVO()
                vo.title = it.name ?: "-"
                vo.stockNumber = it.company_code ?: "-"
                vo.cells.addAll(it.properties.map { it.value ?: "-" })
                vo.stock = it
                tableRow.add(vo)
              }
              tableRow
            }
            .bind()
            .subscribe({
              view.onFetchedMore(type, it)
            }, { errHandler(it) })
  }

  fun getPlateList() {
    DataModel.plateList()
            .bind()
            .subscribe({
              view.platesLoaded(it.cities, it.sws)
            }, { errHandler(it) })
  }

  interface ViewInterface : Presenter.BaseViewInterface {
    fun platesLoaded(cities: ArrayList<Plate>, sws: ArrayList<Plate>)

    fun onFirstFetchingDone(type: StockList.TYPE, headers: ArrayList<String>, tableRowVOs: ArrayList<TableRowVO>)

    fun onFetchedMore(type: StockList.TYPE, tableRowVOs: ArrayList<TableRowVO>)

    fun toast(msg: String)
  }
}
