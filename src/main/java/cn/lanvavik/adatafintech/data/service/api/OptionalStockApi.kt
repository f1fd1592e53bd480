/*
 * Adds, lists and removes followed stocks, and each call decodes its reply as an OptionalStock
 * list inside ResponseWrapper.
 */
package cn.lanvavik.adatafintech.data.service.api

import cn.lanvavik.adatafintech.data.dto.OptionalStock
import cn.lanvavik.adatafintech.data.service.ResponseWrapper

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface OptionalStockApi {

    /**
     * Each array entry becomes its own company_ids form field, and following is sent as true
     * unless the caller overrides it.
     */
    @FormUrlEncoded
    @POST("optional_stocks")
    fun addOptionalStocks(@Field("company_ids") codes: Array<String>,
                          @Field("following") following: Boolean = true): Observable<ResponseWrapper<List<OptionalStock>>>

    @GET("optional_stocks")
    fun listOptionalStocks(): Observable<ResponseWrapper<List<OptionalStock>>>

    /**
     * This DELETE carries no form body, so codes travel as a single company_ids query string that
     * the caller must join beforehand.
     */
    @DELETE("optional_stocks")
    fun removeOptionalStocks(@Query("company_ids") codes: String,
                             @Query("following") following: Boolean = true): Observable<ResponseWrapper<List<OptionalStock>>>
}
