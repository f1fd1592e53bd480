/*
 * Drives the search screen: it requests hot keywords and search results from SearchModel and hands
 * them back through the ViewInterface callbacks. Errors from either request go only to errHandler,
 * which logs them, so the view gets no callback on failure.
 */
package cn.lanvavik.adatafintech.ui.search

import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.nekocode.kotgo.component.rx.onUI
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.search.SearchRequest
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.SearchModel

class SearchPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {
        fun onSearchDone(results: List<SearchResultVO>, id: Long)
        fun onKeywordsDone(words: List<String>)
    }

    /**
     * ApiException carries its text in msg, so it is logged from there; any other Throwable logs
     * its standard message.
     */
    val errHandler: (Throwable) -> Unit = { e: Throwable ->
        if (e is ApiException) {
            Log.e("DataPresenter", "msg=${e.msg}")
        } else {
            Log.e("DataPresenter", "msg=${e.message}")
        }
    }

    fun getKeywords(p: Int = 1) {
        bind(SearchModel.hotWords(p))
                .subscribe({ view.onKeywordsDone(it) }, errHandler)
    }

    fun search(q: String, module: String, id: Long, showAll: Boolean = false) {
        val req = SearchRequest(module, q)

        // An empty query skips the request and reports an empty list at once, still echoing id so
        // the view can match the reply to the search it started.
        if (q == "") {
            view.onSearchDone(arrayListOf(), id)
        } else {
            // Only showAll raises the limit, to 100; otherwise the request keeps the default limit
            // that SearchRequest sets.
            if (showAll) req.limit = 100

            bind(SearchModel.search(req))
                    .map(searchMapper(showAll))
                    .onUI()
                    .subscribe({ view.onSearchDone(it, id) }, errHandler)
        }
    }

    object Config {
        const val PER_TYPE_MAX = 2
    }

    /**
     * The !! throws NullPointerException if history() returns null.
     */
    fun getHistoryList(): ArrayList<String> = SearchModel.history()!!

}
