/*
 * Shows the stocks handed in by the hosting StockSelectorActivity as a table, with a header row
 * built from their properties and a line chart of one series per stock, and lets the user uncheck
 * rows, add a company found through search, and send the checked stocks back to the activity.
 * selectStocks rebuilds the rows and asks the presenter for chart data, and the presenter answers
 * through listAverageDataDone, which stores xVals and yValss and draws them. Toggling a row
 * redraws only the stored series for checked rows. Adding a company goes through
 * presenter.addStock and addStockDone, which feeds the new stock plus the old ones back into
 * selectStocks. selectStocks and refreshSelected need onViewCreated to have run first, because
 * badge is lateinit and the views are used directly.
 */
package cn.lanvavik.adatafintech.ui.data.stockselector.compare

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.app.ProgressDialog

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.Stock
import cn.lanvavik.adatafintech.data.dto.search.SearchResultType
import cn.lanvavik.adatafintech.ui.data.stockselector.StockSelectorActivity
import cn.lanvavik.adatafintech.ui.search.SearchActivity
import cn.lanvavik.adatafintech.util.Badge
import cn.lanvavik.adatafintech.widget.table.StockTableAdapter
import cn.lanvavik.adatafintech.widget.table.StockTableCellAdapter
import cn.lanvavik.adatafintech.widget.table.TableRowVO

import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import java.util.Random

import kotlinx.android.synthetic.main.fragment_data_stockselector_compare.*

import org.jetbrains.anko.act
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class CompareFragment : LiveneeqFragment(), ComparePresenter.ViewInterface {
    
    override val layoutId: Int = R.layout.fragment_data_stockselector_compare
    
    val presenter = ComparePresenter(this)
    
    /**
     * Stocks currently shown, in the same order as the rows in list.
     */
    val stocks = arrayListOf<Stock>()
    
    lateinit var badge: Badge
    
    /**
     * Number of checked rows. selectStocks resets it and the row toggle listener adjusts it by one
     * each time, and it drives the badge and the enabled state of the start button.
     */
    var selectedCount: Int = 0
    
    val list = arrayListOf<TableRowVO>()
    val adapter = StockTableAdapter(list, true)
    
    val headers = arrayListOf<String>()
    val headerAdapter = StockTableCellAdapter(headers, false)
    
    /**
     * Lazy, so the dialog is only built on first use, after the fragment is attached.
     */
    val progressDialog: ProgressDialog by lazy {
        indeterminateProgressDialog(message = "正在加载", init = {})
    }
    
    val lineColors = arrayListOf(
        0xFF65ACD2.toInt(),
        0xFFFF6666.toInt(),
        0xFF33AC66.toInt(),
        0xFFCCCCFF.toInt(),
        0xFF99CCCC.toInt(),
        0xFFFF9966.toInt(),
        0xFFFF6666.toInt(),
        0xFF6699CC.toInt()
    )
    
    /**
     * 选中股票
     */
    fun selectStocks(stockList: ArrayList<Stock>) {
        // All rows start checked, so selectedCount is later set to the full stock count.
        stocks.clear()
        stocks.addAll(stockList)
        progressDialog.show()
        // The dialog shown above stays open until listAverageDataDone dismisses it.
        presenter.listAverageData(stocks)
        headers.clear()
        
        list.clear()
        
        if (stocks.size > 0) {
            // Header names come only from the first stock, so the cells of every row line up only
            // if all stocks list their properties in the same order.
            stocks[0].properties.forEach { headers.add(it.name) }
            stocks.forEach { e ->
                val vo = TableRowVO()
                vo.title = e.name ?: "-"
                vo.stockNumber = e.company_code ?: "-"
                vo.cells.addAll(e.properties.map { it.value ?: "-" })
                vo.stock = e
                vo.selected = true
                list.add(vo)
            }
            nullView.visibility = View.INVISIBLE
        } else {
            nullView.visibility = View.VISIBLE
        }
        
        recyclerView.scrollToPosition(0)
        adapter.notifyDataSetChanged()
        headerAdapter.notifyDataSetChanged()
        // Runs after the data change so that both recycler views start from the same scroll
        // position.
        adapter.resetRecyclerViewsPosition()
        
        selectedCount = stocks.size
        
        refreshSelected()
        // The add button stays hidden until the first call here.
        btnAddMore.visibility = View.VISIBLE
    }
    
    /**
     * 刷新选中显示
     */
    fun refreshSelected() {
        if (selectedCount != 0) {
            badge.text = selectedCount.toString()
            val span = SpannableString("开始对比  ")
            // The text is four characters plus two spaces, so the range 5 to 6 swaps the second
            // trailing space for the badge image showing the count.
            span.setSpan(ImageSpan(badge, ImageSpan.ALIGN_BASELINE), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            btnStartSuggest.text = span
            setDoneBtnIsEnable(true)
        } else {
            btnStartSuggest.text = "开始对比"
            setDoneBtnIsEnable(false)
        }
    }
    
    fun addStock(com: Company) {
        // Works on a copy, and gets a new company_codes list, so the activity's request is left
        // unchanged. Returns silently when the activity has no request.
        val req = (activity as StockSelectorActivity).req?.copy() ?: return
        if (com.code == "") {
            toast("该公司尚未挂牌")
            return
        }
        progressDialog.show()
        req.is_add = 1
        req.company_codes = arrayListOf()
        req.company_codes.add(com.code)
        presenter.addStock(req)
    }
    
    /**
     * On success the new stock goes in front of the existing ones and selectStocks opens the
     * dialog again for the chart reload. A null result only closes the dialog.
     */
    override fun addStockDone(stock: Stock?) {
        stock?.let {
            val stockList = ArrayList<Stock>()
            stockList.add(it)
            stockList.addAll(stocks)
            selectStocks(stockList)
        }
        if (stock == null) progressDialog.dismiss()
    }
    
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        setupChart()
        
        tableHeadLine.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        tableHeadLine.adapter = headerAdapter
        adapter.hookRecyclerView(tableHeadLine)
        
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        
        badge = Badge(activity)
        
        // Collects the indexes of all checked rows after each toggle and redraws the chart from
        // them.
        adapter.onStockCheckStateChangeListener = { vo ->
            if (vo.selected) selectedCount += 1 else selectedCount -= 1
            val p = ArrayList<Int>()
            list.forEachIndexed { index, e ->
                if (e.selected) {
                    p.add(index)
                }
            }
            reSelectStocks(p)
            refreshSelected()
        }
        setDoneBtnIsEnable(false)
        
        btnStartSuggest.onClick {
            val selectedStocks = ArrayList<Stock>()
            list.forEach {
                if (it.selected) {
                    // Every row built in selectStocks has its stock set, so the non-null assertion
                    // holds for those rows.
                    selectedStocks.add(it.stock!!)
                }
            }
            (act as StockSelectorActivity).selectStocksToSuggest(selectedStocks)
        }
        
        btnAddMore.visibility = View.INVISIBLE
        btnAddMore.onClick {
            SearchActivity.start(activity, SearchResultType.TYPE_ONLY_COMPANY, false, requestCode = 101)
        }
        
    }
    
    /**
     * Keeps the stored series whose index is in the given row positions. This depends on yValss
     * being in the same order as the table rows. The full xVals are kept, so the x labels do not
     * change.
     */
    fun reSelectStocks(stockPositions: ArrayList<Int>) {
        val selected = arrayListOf<Pair<Stock, ArrayList<Entry>>>()
        yValss.forEachIndexed { index, pair ->
            if (stockPositions.contains(index)) {
                selected.add(pair)
            }
        }
        setupChartData(xVals, selected)
    }
    
    
    /**
     * Last result from the presenter, kept so that toggling rows can redraw without a new request.
     */
    var xVals = arrayListOf<String>()
    var yValss = arrayListOf<Pair<Stock, ArrayList<Entry>>>()
    override fun listAverageDataDone(xVals: ArrayList<String>, yValss: ArrayList<Pair<Stock, ArrayList<Entry>>>) {
        progressDialog.dismiss()
        this.xVals = xVals
        this.yValss = yValss
        setupChartData(xVals, yValss)
    }
    
    private fun setupChartData(xVals: List<String>, yValss: List<Pair<Stock, ArrayList<Entry>>>) {
        val sets = arrayListOf<ILineDataSet>()
        yValss.forEachIndexed { i, it ->
            val set: LineDataSet = LineDataSet(it.second, it.first.name.toString())
            set.lineWidth = 1f
            // Past the palette, the colour is opaque black plus a random 24-bit value. For
            // example, ushr(8) of any int gives 0 to 0xFFFFFF, so the sum stays between 0xFF000000
            // and 0xFFFFFFFF and never overflows.
            if (i < lineColors.size) set.color = lineColors[i] else
                set.color = 0xFF000000.toInt() + Random().nextInt().ushr(8)
            set.setDrawValues(false)
            set.setDrawCircles(false)
            sets.add(set)
        }
        // The x labels and all the sets share one index axis, so each series is drawn against the
        // same xVals.
        val data = LineData(xVals, sets)
        lineChart.data = data
        lineChart.animateX(500)
    }
    
    private fun setupChart() {
        lineChart.description = ""
        // Touch, drag and scale are all off, so the chart is display only.
        lineChart.setTouchEnabled(false)
        lineChart.isDragEnabled = false
        lineChart.setScaleEnabled(false)
        lineChart.setBackgroundColor(Color.WHITE)
        
        var mLegend = lineChart.legend
        mLegend.form = Legend.LegendForm.CIRCLE
        mLegend.formSize = 10f
        mLegend.textColor = 0xFFD0D0D0.toInt()
        mLegend.isWordWrapEnabled = true
        
        var xAxis = lineChart.xAxis
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 10f
        xAxis.textColor = 0xFFD0D0D0.toInt()
        xAxis.axisLineColor = 0xFFD0D0D0.toInt()
        
        var yAxis = lineChart.axisLeft
        yAxis.setDrawAxisLine(false)
        yAxis.setDrawGridLines(true)
        yAxis.setLabelCount(3, false)
        yAxis.textSize = 10f
        yAxis.textColor = 0xFFD0D0D0.toInt()
        yAxis.gridColor = 0xFFFAFAFA.toInt()
        yAxis.gridLineWidth = 1f
        
        var rightAxis = lineChart.axisRight
        rightAxis.isEnabled = false
        
        // Starts with empty data so the chart shows nothing until the presenter answers.
        lineChart.data = LineData(arrayListOf<String>(), arrayListOf<ILineDataSet>())
        lineChart.animateX(500)
    }
    
    /**
     * The colour changes along with the enabled state so that a disabled button also looks grey.
     */
    fun setDoneBtnIsEnable(isEnable: Boolean) {
        btnStartSuggest.isEnabled = isEnable
        if (isEnable) btnStartSuggest.textColor = 0xFF67AED2.toInt()
        else btnStartSuggest.textColor = 0xFFC2C2C2.toInt()
    }
    
}
