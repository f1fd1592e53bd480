/*
 * Loads stock-screening results for a filter screen and turns them into table rows for a view.
 * Rows come from one of two sources: a quick quota chosen by id, or a custom QSReqBody. firstFetch
 * asks for page 1 with 20 rows and also builds the column headers. loadMore asks for a given page
 * and returns rows only. In quick-quota mode a QSReqBody is rebuilt from each response and handed
 * to the view through onReqBuilt before the rows arrive. Every request goes through bind, and
 * every failure goes to errHandler.
 */
package cn.lanvavik.adatafintech.ui.data.stockselector.filter

import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.QSReqBody
import cn.lanvavik.adatafintech.data.dto.QuickQuota
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.DataModel
import cn.lanvavik.adatafintech.widget.table.TableRowVO
import java.util.ArrayList
import rx.functions.Action1

class FilterPresenter(
    private val view: ViewInterface
) : LiveneeqPresenter(view) {

    /**
     * Every failure is logged, and the view is told so it can end its loading state.
     */
    val errHandler: (Throwable) -> Unit = {
        if (it is ApiException) {
            // ApiException carries its text in msg rather than message, so it is logged on its own
            // branch.
            Log.e("FilterPresenter", "msg:${it.msg}\tcause:${it.cause}")
        } else {
            Log.e("FilterPresenter", "msg:${it.message}\tcause:${it.cause}")
        }
        view.onFail()
    }

    fun listQuickQuotas() {
        bind(DataModel.listQuickQuotas())
            .subscribe(Action1 { view.onListQuickQuotasDone(it) }, Action1 { errHandler(it) })
    }

    /**
     * The result is ignored; only a failure reaches the view, through errHandler.
     */
    fun cacheQuotas() {
        bind(DataModel.listQuotas())
            .subscribe(Action1 {  }, Action1 { errHandler(it) })
    }

    /**
     * Callers must pass a non-null id when useQuickQuota is true and a non-null req otherwise. The
     * !! checks run before bind, so a null throws at the call instead of reaching errHandler.
     */
    fun firstFetch(useQuickQuota: Boolean, id: String?, req: QSReqBody?) {
        if (useQuickQuota) {
            bind(DataModel.listQuickQuotaStock(id!!, 1, 20).map {
                val headers = arrayListOf<String>()
                val rows = arrayListOf<TableRowVO>()

                val quotum = it.quotum
                val companyCode = arrayListOf<String>()
                // A null company_code throws inside map, which fails the stream and sends the
                // error to errHandler.
                it.companies.forEach { companyCode.add(it.company_code!!) }
                // This shadows the req parameter and packs the quick quota's conditions, company
                // codes and weight into a request body for the view.
                val req = QSReqBody(quotum, companyCode, it.weight)

                // Headers come from the first company's properties only, so columns line up only
                // if every company lists its properties in the same order. For example, if the
                // first company has [PE, PB], the headers are ["PE", "PB"]. An empty company list
                // yields empty headers and rows.
                if (it.companies.size > 0) {
                    it.companies[0].properties.forEach { headers.add(it.name) }
                    it.companies.forEach {
                        val row = TableRowVO()
                        row.title = it.name ?: "-"
                        row.stockNumber = it.company_code ?: "-"
                        val cells = row.cells
                        it.properties.forEach {
                            // A missing value is shown as "-" so each row keeps the same number of
                            // cells.
                            cells.add(it.value ?: "-")
                        }
                        row.stock = it
                        rows.add(row)
                    }
                }

                Triple(req, headers, rows)
            })
                .subscribe(Action1 {
                    // The request body reaches the view before the first rows.
                    view.onReqBuilt(it.first)
                    view.onFirstFetchingDone(it.second, it.third)
                }, Action1 { errHandler(it) })
        } else {
            // This changes the caller's req object itself, so it keeps page 1 and per_page 20
            // afterwards.
            req!!.page = 1
            req.per_page = 20
            bind(DataModel.listQuotasStocks(req).map {
                val headers = arrayListOf<String>()
                val rows = arrayListOf<TableRowVO>()
                if (it.size > 0) {
                    it[0].properties.forEach { headers.add(it.name) }
                    it.forEach {
                        val row = TableRowVO()
                        row.title = it.name ?: "-"
                        row.stockNumber = it.company_code ?: "-"
                        row.cells.addAll(it.properties.map { it.value ?: "-" })
                        row.stock = it
                        rows.add(row)
                    }

                }
                headers to rows
            })
                .subscribe(Action1 { view.onFirstFetchingDone(it.first, it.second) }, Action1 { errHandler(it) })
        }
    }

    /**
     * The page size is fixed at 20, the same as in firstFetch, so each page continues where the
     * previous one ended.
     */
    fun loadMore(useQuickQuota: Boolean, id: String?, req: QSReqBody?, page: Int) {
        if (useQuickQuota) {
            bind(DataModel.listQuickQuotaStock(id!!, page, 20).map {
                val rows = arrayListOf<TableRowVO>()

                val quotum = it.quotum
                val companyCode = arrayListOf<String>()
                it.companies.forEach { companyCode.add(it.company_code!!) }
                val req = QSReqBody(quotum, companyCode, it.weight)

                // No headers are built here; an empty page gives an empty row list.
                it.companies.forEach {
                    val row = TableRowVO()
                    row.title = it.name ?: "-"
                    row.stockNumber = it.company_code ?: "-"
                    val cells = row.cells
                    it.properties.forEach { cells.add(it.value ?: "-") }
                    row.stock = it
                    rows.add(row)
                }

                req to rows
            })
                .subscribe(Action1 {
                    // As in firstFetch, onReqBuilt fires before the new rows are delivered.
                    view.onReqBuilt(it.first)
                    view.onFetchedMore(it.second)
                }, Action1 { errHandler(it) })
        } else {
            // The page number is written into the caller's req, which is then reused for later
            // pages.
            req!!.page = page
            req.per_page = 20
            bind(DataModel.listQuotasStocks(req).map {
                val rows = arrayListOf<TableRowVO>()
                it.forEach {
                    val row = TableRowVO()
                    row.title = it.name ?: "-"
                    row.stockNumber = it.company_code ?: "-"
                    val cells = row.cells
                    it.properties.forEach { cells.add(it.value ?: "-") }
                    row.stock = it
                    rows.add(row)
                }
                rows
            })
                .subscribe(Action1 { view.onFetchedMore(it) }, Action1 { errHandler(it) })
        }
    }

    /**
     * These are the callbacks this presenter drives; onFail is called for every error, whatever
     * its type.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onReqBuilt(req: QSReqBody)
        fun onListQuickQuotasDone(list: ArrayList<QuickQuota>)
        fun onFetchedMore(tableRowVOs: ArrayList<TableRowVO>)
        fun onFirstFetchingDone(headers: ArrayList<String>, tableRowVOs: ArrayList<TableRowVO>)
        fun onFail()
    }
}
