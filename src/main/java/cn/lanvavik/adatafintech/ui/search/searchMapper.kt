/*
 * Turns per-module search results into the flat row list of the result screen, as an Rx Func1
 * applied to each response. itemRow chooses the row kind from the module constant. Company and
 * stock modules become company rows, user modules become people rows, and every other module
 * becomes an article row.
 */
package cn.lanvavik.adatafintech.ui.search

import cn.lanvavik.adatafintech.data.dto.search.SearchResult
import cn.lanvavik.adatafintech.data.dto.search.SearchResultItem
import cn.lanvavik.adatafintech.data.dto.search.SearchResultType
import cn.lanvavik.adatafintech.util.TimeUtils

import rx.functions.Func1

/**
 * One SECTION row per non-empty module, then its items. Outside show-all mode a module keeps at
 * most PER_TYPE_MAX items and its section offers "查看全部" when more came back.
 */
fun searchMapper(showAll: Boolean) = Func1<List<SearchResult>, List<SearchResultVO>> { results ->
    val rows = arrayListOf<SearchResultVO>()
    results.filter { it.list.isNotEmpty() }.forEach { result ->
        val items = if (showAll) result.list else result.list.take(SearchPresenter.Config.PER_TYPE_MAX)
        rows.add(SearchResultVO(SearchResultType.type2Title(result.module), result.module, "", "",
                SearchResultVO.SECTION, null, !showAll && result.list.size > items.size))
        items.forEach { rows.add(itemRow(result.module, it)) }
    }
    rows
}

private fun itemRow(module: String, item: SearchResultItem): SearchResultVO {
    return when (module) {
        SearchResultType.TYPE_ONLY_COMPANY, SearchResultType.TYPE_FIRST_COMPANY,
        SearchResultType.TYPE_ONLY_STOCK, SearchResultType.TYPE_FIRST_STOCK -> {
            val code = item.company_code ?: ""
            // A missing code leaves just the name; otherwise the code follows the name after two
            // spaces.
            val title = if (code == "") item.company_name ?: "" else "${item.company_name ?: ""}  $code"
            SearchResultVO(title, module, "", code, SearchResultVO.ITEM_COMPANY, item)
        }
        SearchResultType.TYPE_ONLY_USER, SearchResultType.TYPE_FIRST_USER -> {
            val name = if (item.realname.isNullOrEmpty()) item.nickname ?: "" else item.realname
            SearchResultVO(name, module, item.avatar ?: "", item.abstract ?: "",
                    SearchResultVO.ITEM_PEOPLE, item, item.is_identified)
        }
        else -> {
            // created_at is in seconds and is scaled to milliseconds for formatNewsTime.
            val time = TimeUtils.formatNewsTime(System.currentTimeMillis(), item.created_at * 1000L)
            SearchResultVO(item.title ?: "", module, item.banner ?: "", time,
                    SearchResultVO.ITEM_ARTICLE, item, true, item.is_video)
        }
    }
}
