/*
 * Backs a stock comparison screen. listAverageData fetches average-price series for several
 * stocks, merges their dates into one sorted x-axis and builds one chart entry list per stock,
 * indexed by position on that axis. addStock fetches the first match for a quota query. Both hand
 * results to the ViewInterface callbacks and send errors to errHandler, which only logs them.
 */
package cn.lanvavik.adatafintech.ui.data.stockselector.compare

import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.QSReqBody
import cn.lanvavik.adatafintech.data.dto.Stock
import cn.lanvavik.adatafintech.data.model.DataModel
import cn.lanvavik.adatafintech.util.parseDate
import com.github.mikephil.charting.data.Entry
import java.util.Date

class ComparePresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {
        fun listAverageDataDone(xVals: ArrayList<String>, yValss: ArrayList<Pair<Stock, ArrayList<Entry>>>)

        fun addStockDone(stock: Stock?)
    }

    override fun getView(): ViewInterface {
        return view
    }

    fun listAverageData(stocks: ArrayList<Stock>) {
        bind(DataModel.listAverageData(stocks)
                .map { aveLst ->
                    val times = arrayListOf<Pair<Date,String>>()
                    val xVals = arrayListOf<String>()
                    val yValss = arrayListOf<Pair<Stock, ArrayList<Entry>>>()
                    // An empty result still reaches the view, as two empty lists.
                    if (aveLst.size > 0) {
                        // 获取xVals
                        aveLst.forEach { ave ->
                            ave.stocks_data.forEach {
                                // Dates are deduplicated by parsed instant, and the first string
                                // seen for an instant is kept as its label. parseDate must succeed
                                // here, or the !! throws.
                                var contain = false
                                for (timePair in times) {
                                    if (timePair.first.time == parseDate(it.deal_date)!!.time) {
                                        contain = true
                                        break
                                    }
                                }
                                if (!contain) {
                                    times.add(Pair(parseDate(it.deal_date)!!, it.deal_date))
                                }
                            }
                        }

                        // After sorting, a date's index in times is its x position. For example,
                        // stock A with d1 and d3 and stock B with d2 and d3 give the axis d1, d2,
                        // d3.
                        times.sortWith(Comparator { l, r ->
                            l.first.time.compareTo(r.first.time)
                        })

                        times.forEach { timePair ->
                            xVals.add(timePair.second)
                        }

                        aveLst.forEachIndexed { avePos, aveOne ->
                            val yVals = arrayListOf<Entry>()
                            // Dates a stock lacks get no entry and leave a gap. In the example, A
                            // gets x 0 and 2 and B gets x 1 and 2. With no break, a date repeated
                            // in one stock's data adds several entries at the same x.
                            times.forEachIndexed { timePos, timeOne ->
                                var finded = false
                                for (item in aveOne.stocks_data) {
                                    if (item.deal_date == timeOne.second) {
                                        yVals.add(Entry(item.ave, timePos))
                                        finded = true
                                    }
                                }
                            }
                            // Pairs each series with stocks by index, so aveLst must follow the
                            // order of stocks and be no longer.
                            yValss.add(Pair(stocks[avePos].copy(), yVals))
                        }
                    }

                    return@map Pair(xVals, yValss)
                }
        ).subscribe(
                { pair ->
                    view.listAverageDataDone(pair.first, pair.second)
                },
                { err ->
                    errHandler.invoke(err)
                }
        )
    }

    fun addStock(req: QSReqBody) {
        // Always queries the first page. Only its first stock is used, or null when the page is
        // empty.
        req.page = 1
        bind(
                DataModel.listQuotasStocks(req)
        ).subscribe(
                {
                    view.addStockDone(it.getOrNull(0))
                },
                { err ->
                    errHandler(err)
                }
        )
    }

    val errHandler: (Throwable) -> Unit = { err ->
        Log.e("FilterPresenter", "msg:${err.message}\tcause:${err.cause}")
    }
}
