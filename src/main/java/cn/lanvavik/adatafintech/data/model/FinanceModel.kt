/*
 * Wraps the NetworkService.financeApi endpoints as RxJava Observables for news categories,
 * headline and category news, author profiles, an author's latest and hot articles, and AuthCom
 * lists. Every response goes through unwrap(). Author and article results run each title through
 * formatTitle, which changes the title on the same News objects. Only the category list is also
 * composed with CacheTransformer.
 */
package cn.lanvavik.adatafintech.data.model

import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.dto.Author
import cn.lanvavik.adatafintech.data.dto.ModuleCategory
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.data.dto.NewsOrderBy
import cn.lanvavik.adatafintech.data.service.CacheTransformer
import cn.lanvavik.adatafintech.data.service.NetworkService
import cn.lanvavik.adatafintech.data.service.unwrap

import com.google.gson.annotations.SerializedName

import java.util.regex.Pattern

import rx.Observable

object FinanceModel {
    private var KEY_LIST_MODULE_CATEGORY = "CACHE_KEY_MODULE_CATEGORY"

    /**
     * The private KEY_LIST_MODULE_CATEGORY string is the key handed to CacheTransformer; no other
     * method here uses a cache key.
     */
    fun listNewsCategory(): Observable<List<ModuleCategory>> {
        return NetworkService
                .financeApi
                .listNewsCategory()
                .unwrap()
                .compose(CacheTransformer(KEY_LIST_MODULE_CATEGORY))
    }

    /**
     * lastNewsId and lastVideoId have defaults but come before pageSize, so a caller who leaves
     * them out must name pageSize, as in listTopNews(orderBy, pageSize = 20).
     */
    fun listTopNews(orderBy: NewsOrderBy, lastNewsId: String = "", lastVideoId: String = "", pageSize: Int): Observable<News.Companion.PageData> {
        return NetworkService
                .financeApi
                .listTopNews(orderBy, lastNewsId, lastVideoId, pageSize)
                .unwrap()
    }

    fun listNews(newsCategoryId: String, page: Int, pageSize: Int): Observable<List<News>> {
        return NetworkService
                .financeApi
                .listNews(newsCategoryId = newsCategoryId, page = page, pageSize = pageSize)
                .unwrap()
    }

    data class ArticleField(
            @SerializedName("articles")
            var list: List<News>
    )

    //格式化头条的标题
    fun formatTitle(text: String): String {
        var title = text
            /**
             * Each replace takes a single full-width character as a regex, which matches only that
             * character, and swaps it for its ASCII counterpart before the strip and trim below.
             */
            title = title.replace("【".toRegex(), "[")
            title = title.replace("】".toRegex(), "]")
            title = title.replace("！".toRegex(), "!")
            title = title.replace("：".toRegex(), ":")
            //过滤双引号
            val regEx = "[『』]"
            val p = Pattern.compile(regEx)
            val m = p.matcher(title)
            title = m.replaceAll("") // 这里把特殊字符去掉
            title = title.trim()

            // 全角字符转半角
            val c = title.toCharArray()
            /**
             * Code 12288 becomes 32, and codes 65281 to 65374 are lowered by 65248, so 65281
             * becomes 33 and 65374 becomes 126; all other characters are kept.
             */
            for (i in c.indices) {
                if (c[i].toInt() == 12288) {
                    c[i] = (c[i].toInt() - 12288 + 32).toChar()
                } else if (c[i].toInt() > 65280 && c[i].toInt() < 65375) {
                    c[i] = (c[i].toInt() - 65248).toChar()
                }
            }

        return String(c)
    }

    //获取作者信息
    fun authorInfo(id: String, page: Int, type: String): Observable<Author> {
        // doOnNext changes the title of every entry in articlesList on the emitted Author, so
        // subscribers receive the formatted titles on the same objects.
        return NetworkService
                .financeApi
                .authorInfo(id = id, page = page, type = type)
                .unwrap()
                .doOnNext {
                    it.articlesList.forEach {
                        it.title = formatTitle(it.title)
                    }
                }
    }


    //获取作者信息
    fun authorInfo(id: String, page: Int, type: String, per: Int): Observable<Author> {
        // Works like the three-argument overload but also sends per to the API.
        return NetworkService
                .financeApi
                .authorInfo(id = id, page = page, type = type, per = per)
                .unwrap()
                .doOnNext {
                    it.articlesList.forEach {
                        it.title = formatTitle(it.title)
                    }
                }
    }

    //最新文章
    fun listLastPaper(id: String, page: Int): Observable<List<News>> {
        // map formats each title in the wrapper's list, then emits that list instead of the
        // wrapper.
        return NetworkService
                .financeApi
                .listLastPaper(id = id, page = page)
                .unwrap()
                .map {
                    it.list.forEach {
                        it.title = formatTitle(it.title)
                    }
                    it.list
                }
    }

    //热门文章
    fun listHotPaper(id: String, page: Int): Observable<List<News>> {
        // Uses the same title handling as listLastPaper, but calls the hot-article endpoint.
        return NetworkService
                .financeApi
                .listHotPaper(id = id, page = page)
                .unwrap()
                .map {
                    it.list.forEach {
                        it.title = formatTitle(it.title)
                    }
                    it.list
                }
    }

    fun listAuthorCom(id: String): Observable<List<AuthCom>> {
        return NetworkService
                .financeApi
                .listAuthorCom(id = id)
                .unwrap()
    }
}
