/*
 * Fetches hot words and search results over the network and keeps a local search history in Hawk
 * under one key. The history holds at most ten entries, newest first.
 */
package cn.lanvavik.adatafintech.data.model

import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.data.dto.search.SearchRequest
import cn.lanvavik.adatafintech.data.dto.search.SearchResult
import cn.lanvavik.adatafintech.data.service.NetworkService
import cn.lanvavik.adatafintech.data.service.unwrap

import com.orhanobut.hawk.Hawk

import java.util.ArrayList

import rx.Observable

object SearchModel {
    private val KEY_HISTORY = "search_history"
    private val HISTORY_MAX = 10

    /**
     * 热门搜索词
     */
    fun hotWords(page: Int): Observable<ArrayList<String>> {
        return NetworkService.searchApi.hotKeywords(page, AppConfig.PAGE_SIZE).unwrap()
    }

    fun search(request: SearchRequest): Observable<ArrayList<SearchResult>> {
        return NetworkService.searchApi.search(request).unwrap()
    }

    /**
     * 搜索历史, newest first
     */
    fun history(): ArrayList<String>? {
        // Gives an empty list when nothing is stored yet.
        return Hawk.get<ArrayList<String>>(KEY_HISTORY, arrayListOf())
    }

    /**
     * Moves an existing keyword to the front instead of duplicating it, then trims from the end.
     * With ten stored, a new word makes eleven and the oldest is dropped. An empty keyword changes
     * nothing.
     */
    fun history(keyword: String) {
        if (keyword.isEmpty()) {
            return
        }
        val list = history() ?: arrayListOf()
        list.remove(keyword)
        list.add(0, keyword)
        while (list.size > HISTORY_MAX) {
            list.removeAt(list.size - 1)
        }
        Hawk.put(KEY_HISTORY, list)
    }

    fun clearHistory() {
        Hawk.delete(KEY_HISTORY)
    }
}
