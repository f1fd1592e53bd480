/*
 * Turns data API calls into Rx Observables, unwrapping each response, and adds caching to some of
 * them. Plate lists come from Hawk storage once stored. Quota lists are held in memory as copies
 * and fall back to Hawk when the request fails. Quick quotas always call the network but fall back
 * to Hawk on error. Putting the cache lookups inside Observable.just(key).flatMap means the cache
 * is read only when the stream is subscribed.
 */
package cn.lanvavik.adatafintech.data.model

import cn.lanvavik.adatafintech.data.dto.AverageData
import cn.lanvavik.adatafintech.data.dto.DataHome
import cn.lanvavik.adatafintech.data.dto.Plates
import cn.lanvavik.adatafintech.data.dto.QSReqBody
import cn.lanvavik.adatafintech.data.dto.QuickQuota
import cn.lanvavik.adatafintech.data.dto.QuickQuotaStocksWrapper
import cn.lanvavik.adatafintech.data.dto.Quota
import cn.lanvavik.adatafintech.data.dto.QuotaData
import cn.lanvavik.adatafintech.data.dto.QuotaWrapper
import cn.lanvavik.adatafintech.data.dto.Stock
import cn.lanvavik.adatafintech.data.dto.StockList
import cn.lanvavik.adatafintech.data.service.NetworkService
import cn.lanvavik.adatafintech.data.service.unwrap
import com.orhanobut.hawk.Hawk
import rx.Observable

object DataModel {

    fun dataHome(): Observable<DataHome> {
        return NetworkService.dataApi.getData().unwrap()
    }

    fun dataList(
            type: StockList.TYPE,
            page: Int = 0, per: Int = 5, id: Int = 0, notify_type: Int = 0, seo_type: Int = 1): Observable<ArrayList<Stock>> {
        // The enum's name is sent as the type string, and the arguments are passed in a different
        // order from the parameters. The response list is force-unwrapped, so a response without
        // one fails the stream with a NullPointerException.
        return NetworkService.dataApi.listData(type.name, notify_type, id, seo_type, page, per).unwrap().map { it.list!! }
    }

    fun plateList(): Observable<Plates> {
        // The string emitted here is also the Hawk storage key.
        return Observable.just("plateList").flatMap { it ->
            val plates = Hawk.get<Plates>(it)

            if (plates == null) {
                NetworkService.dataApi.plateList().unwrap()
                        .doOnEach { notify ->
                            // 缓存
                            if (notify.hasValue()) Hawk.put(it, notify.value)
                        }
            } else {
                Observable.just(plates)
            }
        }
    }

    /**
     * Filled by listQuotas after a successful fetch. listQuotas returns copies rather than this
     * list, so changes to the returned wrappers and their children don't reach it.
     */
    var cachedQuotas: List<QuotaWrapper>? = null

    fun listQuotas(): Observable<List<QuotaWrapper>> {
        return Observable.just("QuotasList").flatMap { it ->
            val quotaWrappers = cachedQuotas

            if (quotaWrappers != null) {
                with(arrayListOf<QuotaWrapper>()) {
                    quotaWrappers.forEach {
                        add(it.copy(children = it.children.map { it.copy() } as ArrayList<Quota>))
                    }

                    Observable.just(this as List<QuotaWrapper>)
                }
            } else {
                // On an in-memory miss the network result fills cachedQuotas and is also stored in
                // Hawk, to be used if a later request fails.
                NetworkService.dataApi.listQuotas().unwrap()
                        .doOnEach { notify ->
                            // 缓存
                            if (notify.hasValue()) {
                                val quotas = notify.value as ArrayList<QuotaWrapper>

                                //深拷贝
                                cachedQuotas = with(arrayListOf<QuotaWrapper>()) {
                                    quotas.forEach { add(it.copy(children = it.children.map { it.copy() } as ArrayList<Quota>)) }
                                    this
                                }

                                //缓存
                                Hawk.put(it, notify.value)
                            }
                        }
                        .onErrorResumeNext { throwable: Throwable? ->
                            val quotums = Hawk.get<ArrayList<QuotaWrapper>>(it)

                            // If the request fails and Hawk holds nothing under the key, the
                            // original error is rethrown; otherwise the stored list is emitted.
                            // This fallback does not set cachedQuotas, so the next call tries the
                            // network again.
                            if (quotums == null) throw throwable!!
                            else Observable.just(quotums)
                        }
            }
        }
    }

    fun getQuotaData(quota_name: String, d_type: Int, start_date: String,
                     end_date: String): Observable<QuotaData> {
        return NetworkService.dataApi.chooseQuota(quota_name, d_type, start_date, end_date).unwrap()
    }

    fun listQuotasStocks(body: QSReqBody): Observable<ArrayList<Stock>> {
        return NetworkService.dataApi.quotasStocks(body).unwrap()
    }

    fun listQuickQuotas(): Observable<ArrayList<QuickQuota>> {
        // Unlike plateList, no cache is read before the request; Hawk is used only when the
        // request errors.
        return Observable.just("QuickQuotasList").flatMap { it ->
            NetworkService.dataApi.listQuickQuotas().unwrap()
                    .doOnEach { notify ->
                        // 缓存
                        if (notify.hasValue()) {
                            Hawk.put(it, notify.value)
                        }
                    }
                    .onErrorResumeNext { throwable: Throwable? ->
                        val quotums = Hawk.get<ArrayList<QuickQuota>>(it)
                        if (quotums == null) throw throwable!!
                        else Observable.just(quotums)
                    }
        }
    }

    fun listQuickQuotaStock(id: String, page: Int, per_page: Int = 20): Observable<QuickQuotaStocksWrapper> {
        return NetworkService.dataApi.listQuickQuotaStocks(id, page, per_page).unwrap()
    }

    fun listAverageData(stocks: ArrayList<Stock>): Observable<ArrayList<AverageData>> {
        // Joins the company codes with a trailing comma, so codes A and B give "A,B,".
        var codes = ""
        stocks.forEach {
            codes += it.company_code + ","
        }

        return NetworkService.dataApi.listAverageData(codes).unwrap()
    }
}
