/*
 * Loads, removes and adds watched stocks through OptionalStockModel, converts each returned record
 * into a StockVO and pushes the resulting list to the view. All three operations share one
 * pattern: increment reqId, capture its value, map the response, and deliver it only if no newer
 * request has started since. Failures go to the shared errorHandler, which only logs and leaves
 * the view unchanged.
 */
package cn.lanvavik.adatafintech.ui.main.optionalstock

import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.OptionalStockModel

class OptionalStockPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {
        fun onListChanged(list: List<StockVO>)
    }

    // Incremented per request so that only the latest response updates the view
    var reqId = 0
    /**
     * Logs failures without notifying the view. An ApiException contributes its code and msg; any
     * other throwable contributes its message and cause.
     */
    val errorHandler: (Throwable) -> Unit = {
        if (it is ApiException) {
            Log.e("OptionalStockPresenter", "code:${it.code}\tmsg:${it.msg}")
        } else {
            Log.e("OptionalStockPresenter", "message:${it.message}\tcause${it.cause}")
        }
    }

    fun fetch() {
        // Example: fetch() takes id 1, then remove() takes id 2. If fetch's list arrives
        // afterwards, reqId is already 2, so that list is dropped.
        reqId++
        val id = reqId
        bind(OptionalStockModel.list())
                .map {
                    it.map {
                        StockVO(it.company_name,
                                it.company_code,
                                it.closing_price,
                                it.pchg,
                                it.company_id)
                    }
                }
                .subscribe({
                    if (reqId == id) {
                        view.onListChanged(it)
                    }
                }, errorHandler)
    }

    fun remove(code: List<String>) {
        reqId++
        val id = reqId
        // The codes are sent as a single comma-joined string, so listOf("600000", "000001")
        // becomes "600000,000001".
        bind(OptionalStockModel.remove(code.toTypedArray().joinToString(",")))
                .map {
                    it.map {
                        StockVO(it.company_name,
                                it.company_code,
                                it.closing_price,
                                it.pchg,
                                it.company_id)
                    }
                }
                .subscribe({
                    if (reqId == id) {
                        view.onListChanged(it)
                    }
                }, errorHandler)
    }

    fun add(code: List<String>) {
        reqId++
        val id = reqId
        // Unlike remove, add passes the codes as an array rather than a joined string. Its
        // response is likewise handed to the view as the whole list.
        bind(OptionalStockModel.add(code.toTypedArray()))
                .map {
                    it.map {
                        StockVO(it.company_name,
                                it.company_code,
                                it.closing_price,
                                it.pchg,
                                it.company_id)
                    }
                }
                .subscribe({
                    if (reqId == id) {
                        view.onListChanged(it)
                    }
                }, errorHandler)
    }
}
