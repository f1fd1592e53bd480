/*
 * Declares Retrofit endpoints for authors, articles and news, returned as RxJava Observables of
 * ResponseWrapper payloads. Three methods share the author path and differ only in their query
 * defaults and in the type the reply is decoded into, so the method the caller picks decides how
 * the same URL is read.
 */
package cn.lanvavik.adatafintech.data.service.api

import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.dto.Author
import cn.lanvavik.adatafintech.data.dto.ModuleCategory
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.data.dto.NewsOrderBy
import cn.lanvavik.adatafintech.data.model.FinanceModel
import cn.lanvavik.adatafintech.data.service.ResponseWrapper

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface FinanceApi {

    /**
     * Unlike the paper listings, this sends no no_author value, requires order_by and decodes the
     * reply as Author; per_page is 20 when a Kotlin caller leaves it out.
     */
    @GET("author")
    fun authorInfo(@Query("user_id") id: String,
                 @Query("page") page: Int,
                 @Query("order_by") type: String,
                 @Query("per_page") per: Int = 20): Observable<ResponseWrapper<Author>>

    @GET("report_companies")
    fun listAuthorCom(@Query("user_id") id: String)
            : Observable<ResponseWrapper<List<AuthCom>>>

    /**
     * A Kotlin caller that passes only id and page sends no_author=1, order_by=hot and
     * per_page=20; listLastPaper is the same except that its order_by default is new.
     */
    @GET("author")
    fun listHotPaper(@Query("user_id") id: String,
                     @Query("page") page: Int,
                     @Query("no_author") noAuthor: String = "1",
                     @Query("order_by") type: String = "hot",
                     @Query("per_page") perPage: Int = 20
    ): Observable<ResponseWrapper<FinanceModel.ArticleField>>

    @GET("author")
    fun listLastPaper(@Query("user_id") id: String,
                      @Query("page") page: Int,
                      @Query("no_author") noAuthor: String = "1",
                      @Query("order_by") type: String = "new",
                      @Query("per_page") perPage: Int = 20
    ): Observable<ResponseWrapper<FinanceModel.ArticleField>>

    @GET("news")
    fun listNews(@Query("article_cat_id") newsCategoryId: String,
                 @Query("page") page: Int,
                 @Query("per_page") pageSize: Int): Observable<ResponseWrapper<List<News>>>

    @GET("article_cats")
    fun listNewsCategory(): Observable<ResponseWrapper<List<ModuleCategory>>>

    /**
     * orderBy is written through Retrofit's string conversion, which by default uses toString().
     * This list pages by the two last-id values and limit, not by a page number.
     */
    @GET("news_index")
    fun listTopNews(@Query("order_by") orderBy: NewsOrderBy,
                    @Query("last_article_id") lastNewsId: String,
                    @Query("last_video_id") lastVideoId: String,
                    @Query("limit") pageSize: Int): Observable<ResponseWrapper<News.Companion.PageData>>
}
