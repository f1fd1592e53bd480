/*
 * Fetches paged hot keywords and posts search queries, returning RxJava Observables of
 * ResponseWrapper payloads.
 */
package cn.lanvavik.adatafintech.data.service.api

import cn.lanvavik.adatafintech.data.dto.search.SearchRequest
import cn.lanvavik.adatafintech.data.dto.search.SearchResult
import cn.lanvavik.adatafintech.data.service.ResponseWrapper

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface SearchApi {

    @GET("search/hot-keywords")
    fun hotKeywords(@Query("page") page: Int,
                    @Query("per") per: Int): Observable<ResponseWrapper<ArrayList<String>>>

    /**
     * The converter serializes SearchRequest into the POST body, and the results decode into an
     * ArrayList of SearchResult.
     */
    @POST("search/action")
    fun search(@Body body: SearchRequest): Observable<ResponseWrapper<ArrayList<SearchResult>>>
}
