/*
 * Declares Retrofit endpoints for market data and stock selection, each returning an RxJava
 * Observable whose payload is decoded into a DTO inside ResponseWrapper. Paths are relative, so
 * they resolve against the base URL of the Retrofit instance that builds the interface. With
 * Retrofit's RxJava adapter, the request is only sent when the Observable is subscribed, and each
 * new subscription sends it again.
 */
package cn.lanvavik.adatafintech.data.service.api

import cn.lanvavik.adatafintech.data.dto.AverageData
import cn.lanvavik.adatafintech.data.dto.DataHome
import cn.lanvavik.adatafintech.data.dto.Plates
import cn.lanvavik.adatafintech.data.dto.QSReqBody
import cn.lanvavik.adatafintech.data.dto.QuickQuota
import cn.lanvavik.adatafintech.data.dto.QuickQuotaStocksWrapper
import cn.lanvavik.adatafintech.data.dto.QuotaData
import cn.lanvavik.adatafintech.data.dto.QuotaWrapper
import cn.lanvavik.adatafintech.data.dto.Stock
import cn.lanvavik.adatafintech.data.dto.StockList
import cn.lanvavik.adatafintech.data.service.ResponseWrapper

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

interface DataApi {

    /**
     * start_date and end_date are sent exactly as given, so the caller sets their format; d_type
     * goes out as its decimal text.
     */
    @GET("stock_selectors/quota_choose")
    fun chooseQuota(@Query("quota_name") quota_name: String, @Query("d_type") d_type: Int, @Query("start_date") start_date: String, @Query("end_date") end_date: String): Observable<ResponseWrapper<QuotaData>>

    @GET("data")
    fun getData(): Observable<ResponseWrapper<DataHome>>

    /**
     * company_codes is one query value, so several codes must already be joined into one string by
     * the caller.
     */
    @GET("stock_selectors/average_data")
    fun listAverageData(@Query("company_codes") company_codes: String): Observable<ResponseWrapper<ArrayList<AverageData>>>

    @GET("data/data_list")
    fun listData(@Query("data_type") data_type: String,
                 @Query("notify_type") notify_type: Int,
                 @Query("id") id: Int,
                 @Query("seo_type") seo_type: Int,
                 @Query("page") page: Int,
                 @Query("per_page") per_page: Int): Observable<ResponseWrapper<StockList>>

    /**
     * quotum_id is written into the path and percent-encoded by Retrofit, while page and per_page
     * travel as query values.
     */
    @GET("quick_select_stocks/{quotum_id}")
    fun listQuickQuotaStocks(@Path("quotum_id") id: String,
                             @Query("page") page: Int,
                             @Query("per_page") per_page: Int): Observable<ResponseWrapper<QuickQuotaStocksWrapper>>

    @GET("quick_select_stocks_quotum")
    fun listQuickQuotas(): Observable<ResponseWrapper<ArrayList<QuickQuota>>>

    @GET("stock_selectors/quotum")
    fun listQuotas(): Observable<ResponseWrapper<ArrayList<QuotaWrapper>>>

    @GET("data/plates_list")
    fun plateList(): Observable<ResponseWrapper<Plates>>

    /**
     * The only POST here: the converter serializes QSReqBody into the request body instead of
     * using query values.
     */
    @POST("stock_selectors/quota_detail_and_sort")
    fun quotasStocks(@Body body: QSReqBody): Observable<ResponseWrapper<ArrayList<Stock>>>
}
