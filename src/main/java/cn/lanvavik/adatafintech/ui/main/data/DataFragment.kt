/*
 * Shows the data tab as one RecyclerView list of row objects: an index row, five collapsible
 * section rows, a custom-module row and a bottom row, all drawn by DataAdapter. On creation it
 * asks DataPresenter for the home index data and five stock lists. The presenter answers through
 * the ViewInterface callbacks, which store results on the matching row objects and tell the
 * adapter to redraw them. Each section row holds the same table RowVO instance that
 * typeAndTableDataVOMap holds, so callbacks and click handlers find a row's list type by comparing
 * identity against the map. Once the view is created, it wires the search hint, the search launch
 * and the adapter's click callbacks to navigation helpers.
 */
package cn.lanvavik.adatafintech.ui.main.data

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.DataHome
import cn.lanvavik.adatafintech.data.dto.Stock
import cn.lanvavik.adatafintech.data.dto.StockList
import cn.lanvavik.adatafintech.data.dto.search.SearchResultType
import cn.lanvavik.adatafintech.ui.gotoCompanyWebViewer
import cn.lanvavik.adatafintech.ui.gotoDataModuleCustom
import cn.lanvavik.adatafintech.ui.gotoDataViewer
import cn.lanvavik.adatafintech.ui.gotoStockSelector
import cn.lanvavik.adatafintech.ui.gotoWebViewer
import cn.lanvavik.adatafintech.ui.search.SearchActivity

import kotlinx.android.synthetic.main.fragment_data.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch

/**
 * 数据tab
 */
class DataFragment : LiveneeqFragment(),
        DataPresenter.ViewInterface
{
    override val layoutId: Int = R.layout.fragment_data

    // 第一次打开时需要获取DataHome
    val dataIndex = RowVO(RowVO.INDEX, "三板指数", null)

    // 第一次打开时，需要获取list
    val typeAndTableDataVOMap = hashMapOf(
            StockList.TYPE.neeq_list to RowVO(RowVO.TABLE, "", null),
            StockList.TYPE.financial_ranking to RowVO(RowVO.TABLE + 1, "", null),
            StockList.TYPE.make_market_notify to RowVO(RowVO.TABLE + 2, "", null),
            StockList.TYPE.neeq_putup to RowVO(RowVO.TABLE + 3, "", null),
            StockList.TYPE.neeq_bonuses to RowVO(RowVO.TABLE + 4, "", null)
    )

    // Backing list shared with the adapter; positions here are the positions passed to
    // notifyItemChanged.
    val allVOList = arrayListOf<RowVO>()

    // The adapter keeps this list object, so the rows added in init are visible to it even though
    // it is built before init runs.
    var adapter = DataAdapter(allVOList)

    val presenter: DataPresenter = DataPresenter(this)


    // Order here is display order: index, the five sections, the module-custom row, then the bottom row.
    init {
        allVOList.add(dataIndex)
        // A section row carries its table row as data, not as a list entry; it finds a list
        // position only through indexOf in the fetch callbacks.
        allVOList.add(RowVO(RowVO.SECTION, "新三板一览", typeAndTableDataVOMap[StockList.TYPE.neeq_list]))
        allVOList.add(RowVO(RowVO.SECTION, "财务数据排行", typeAndTableDataVOMap[StockList.TYPE.financial_ranking]))
        allVOList.add(RowVO(RowVO.SECTION, "新三板做市", typeAndTableDataVOMap[StockList.TYPE.make_market_notify]))
        allVOList.add(RowVO(RowVO.SECTION, "新三板挂牌", typeAndTableDataVOMap[StockList.TYPE.neeq_putup]))
        allVOList.add(RowVO(RowVO.SECTION, "新三板分红", typeAndTableDataVOMap[StockList.TYPE.neeq_bonuses]))
        allVOList.add(RowVO(RowVO.CUSTOM, "模块定制", null))
        allVOList.add(RowVO(RowVO.BOTTOM, "", null))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 三板指数
        presenter.fetchDataHomeInfo()

        // 新三板一览
        presenter.fetchStockList(StockList.TYPE.neeq_list)

        // 财务数据排行
        presenter.fetchStockList(StockList.TYPE.financial_ranking)

        // 新三板做市
        presenter.fetchStockList(StockList.TYPE.make_market_notify)

        // 新三板挂牌
        presenter.fetchStockList(StockList.TYPE.neeq_putup)

        // 新三板分红
        presenter.fetchStockList(StockList.TYPE.neeq_bonuses)
    }


    override fun onDataHomeInfoFetched(dataHome: DataHome) {
        dataIndex.data = dataHome
        // Position 0 is dataIndex because init adds it first.
        adapter.notifyItemChanged(0)
    }


    override fun onTableFetched(type: StockList.TYPE, cells: ArrayList<Array<TableCellVO>>) {
        // Throws NullPointerException for any type that is not one of the five map keys.
        val row = typeAndTableDataVOMap[type]!!
        row.data = cells
        // A result of -1 means the table row is not currently an entry of allVOList; the data then
        // stays on the row object and no redraw is requested.
        val p = allVOList.indexOf(row)
        if (p != -1) {
            // The position is computed now and redrawn on the view's queue 500 ms later.
            recyclerView.postDelayed({ adapter.notifyItemChanged(p) }, 500)
        }
    }


    override fun onListFetched(type: StockList.TYPE, stocks: ArrayList<Stock>) {
        val row = typeAndTableDataVOMap[type]!!
        // Stocks and table cells go into the same untyped data field, so the adapter must tell
        // them apart by the row's type.
        row.data = stocks
        val p = allVOList.indexOf(row)
        if (p != -1) {
            recyclerView.postDelayed({ adapter.notifyItemChanged(p) }, 500)
        }
    }


    // One toast for all the tab's fetches, so several failing together show one message.
    val failToast by lazy { Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT) }

    override fun onFail() {
        failToast.show()
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        val drawableSearch = ContextCompat.getDrawable(activity, R.drawable.ic_data_search_small)
        drawableSearch.setBounds(0, 0, activity.dip(14), activity.dip(14))
        // The two leading spaces leave room for the search icon, which the span draws over the
        // first character, with the second acting as a gap.
        val spanStr = SpannableString("  请输入公司简称或代码")
        spanStr.setSpan(ImageSpan(drawableSearch, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        searchView.hint = spanStr

        // Consuming ACTION_DOWN opens SearchActivity on the first touch instead of letting the
        // view take the event; other actions return false and are not consumed.
        searchView.onTouch { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    SearchActivity.start(activity, SearchResultType.TYPE_FIRST_COMPANY)
                    true
                }
                else -> false
            }
        }

        // Tab label passed to every navigation helper as the origin.
        val from = getString(R.string.main_tab_2)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        adapter.onCustomItemClick = {
            gotoDataModuleCustom(activity, from)
        }
        adapter.onSBCZ_Click = {
            gotoWebViewer(activity, from, "CZ")
        }
        adapter.onSBZS_Click = {
            gotoWebViewer(activity, from, "ZS")
        }
        btnSelectStock.onClick { gotoStockSelector(activity, from) }

        btnDataViewer.onClick { gotoDataViewer(activity, from) }

        // Opening a section whose table row has no data yet, for example after a failed fetch,
        // retries the fetch for that section's type.
        adapter.onSectionOpenedListener = { row ->
            val r = row.data as RowVO
            if (r.data == null) {
                val type = typeAndTableDataVOMap.entries.find { it.value === r }?.key
                type?.let { presenter.fetchStockList(it) }
            }
        }

        // Section text opens the data viewer only once the section's data has loaded; the type
        // lookup cannot be null because r came from the map.
        adapter.onSectionTextClickListener = { row ->
            val r = row.data as RowVO
            if (r.data != null) {
                val type = typeAndTableDataVOMap.entries.find { it.value === r }?.key
                gotoDataViewer(activity, from, type!!)
            }
        }

        // Only stocks with a company_id open the company page; missing name and code become empty
        // strings.
        adapter.onTableItemClickListener = { vo ->
            vo.stock?.let { stock ->
                if (stock.company_id != null) {
                    gotoCompanyWebViewer(activity, from, Company(
                            stock.company_id!!,
                            stock.name ?: "",
                            "",
                            stock.company_code ?: "",
                            Category("", ""))
                    )
                }
            }
        }
    }


    // Smoothly scrolls the list back to the index row at position 0.
    fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }
}
