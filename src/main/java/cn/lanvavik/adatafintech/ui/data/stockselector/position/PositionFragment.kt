/*
 * Shows a table of chosen stocks, each row holding a PositionVO with its share of the portfolio,
 * beside a pie chart of how the whole is split. selectStocks and addStock fill the shared `list`,
 * which `adapter` draws, while `headers` feeds `headerAdapter`. Row clicks and the reset button
 * open other screens and pass along the PositionVOs and the fraction still free. Results come back
 * through onPositionsResetted and onPositionsSuggested, which update the rows and rebuild the
 * chart through setupPieData. Every data method touches views, so onViewCreated must have run
 * first.
 */
package cn.lanvavik.adatafintech.ui.data.stockselector.position

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.Stock
import cn.lanvavik.adatafintech.data.dto.search.SearchResultType
import cn.lanvavik.adatafintech.ui.gotoPositionResetter
import cn.lanvavik.adatafintech.ui.gotoPositionSetter
import cn.lanvavik.adatafintech.ui.search.SearchActivity
import cn.lanvavik.adatafintech.util.format
import cn.lanvavik.adatafintech.widget.table.StockTableAdapter
import cn.lanvavik.adatafintech.widget.table.StockTableCellAdapter
import cn.lanvavik.adatafintech.widget.table.TableRowVO

import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_data_stockselector_position.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class PositionFragment : LiveneeqFragment(), PositionPresenter.ViewInterface {
  override val layoutId: Int = R.layout.fragment_data_stockselector_position
  val presenter = PositionPresenter(this)

  val list = arrayListOf<TableRowVO>()
  val adapter = StockTableAdapter(list, false)

  /**
   * positions is read by the index of each row, so it needs at least list.size entries or
   * positions[i] throws. For [0.3, 0.5], the total is 0.8, so a 0.2 unallocated slice comes first,
   * then 0.3 and 0.5. Rows set to 0 stay in the table but get no slice.
   */
  fun onPositionsResetted(positions: FloatArray) {
    val xVals = ArrayList<String>()
    val yVals = ArrayList<Entry>()
    var total = 0.0f
    var cnt = 0
    positions.forEach {
      total += it
    }
    // The leftover slice must come first, because setupPieData spots it through xVals[0] and gives
    // it the grey colour.
    if (total < 1.0f) {
      val l = 1.0f - total;
      xVals.add("未分配")
      yVals.add(Entry(l, cnt++))
    }
    list.forEachIndexed { i, tableRowVO ->
      val po = tableRowVO.data as PositionVO
      po.selectPosition = positions[i]
      if (po.selectPosition > 0.0f) {
        xVals.add(tableRowVO.title)
        yVals.add(Entry(po.selectPosition, cnt++))
      }
    }
    // Every row goes back to the button type, with its cells left as they were.
    list.forEach { it.type = TableRowVO.BTN }
    adapter.notifyDataSetChanged()
    setupPieData(xVals, yVals)
  }

  /**
   * Only the first row whose title equals vo.name is updated. The chart is then rebuilt from the
   * selectPosition of every row.
   */
  fun onPositionsSuggested(vo: PositionVO) {
    val xVals = ArrayList<String>()
    val yVals = ArrayList<Entry>()
    var total = 0.0f
    var cnt = 0
    // i counts adapter positions, which run one ahead of list indexes, as the list[it - 1] lookup
    // in the row click handler shows.
    var i = 1
    for (row in list) {
      if (row.title != vo.name) {
        i++
        continue
      }
      row.type = TableRowVO.LIST
      row.cells.clear()
      // These five values line up with the five headers. A fraction such as 0.25 is multiplied to
      // 25 before formatting and gets a "%".
      row.cells.addAll(arrayListOf("${(vo.suggestPosition * 100).format()}%", vo.zyd.format(), vo.zsd.format(),
          "${(vo.ylgl * 100).format()}%", "${(vo.yqsy * 100).format()}%"))
      row.data = vo
      adapter.notifyItemChanged(i)
      break
    }
    list.forEach { tableRowVO ->
      val po = tableRowVO.data as PositionVO
      total += po.selectPosition
    }
    if (total < 1.0f) {
      val l = 1.0f - total;
      xVals.add("未分配")
      yVals.add(Entry(l, cnt++))
    }
    list.forEach { tableRowVO ->
      val po = tableRowVO.data as PositionVO
      if (po.selectPosition > 0.0f) {
        xVals.add(tableRowVO.title)
        yVals.add(Entry(po.selectPosition, cnt++))
      }
    }
    setupPieData(xVals, yVals)
  }

  val headers = arrayListOf<String>()
  val headerAdapter = StockTableCellAdapter(headers)
  /**
   * Replaces the whole table. Each row gets a new PositionVO, so earlier allocations are dropped,
   * and the chart goes back to 100% unallocated. An empty list leaves no headers and shows
   * nullView.
   */
  fun selectStocks(stocks: ArrayList<Stock>) {
    headers.clear()
    list.clear()
    if (stocks.size > 0) {
      headers.add("推荐仓位")
      headers.add("止盈点")
      headers.add("止损点")
      headers.add("盈利概率")
      headers.add("预期收益")
      stocks.forEach {
        val d = TableRowVO()
        d.title = it.name ?: "-"
        d.stockNumber = it.company_code ?: "-"
        d.data = PositionVO(d.title)
        d.stock = it
        d.type = TableRowVO.BTN
        list.add(d)
      }
      nullView.visibility = View.INVISIBLE
    } else {
      nullView.visibility = View.VISIBLE
    }
    recyclerView.scrollToPosition(0)
    adapter.notifyDataSetChanged()
    headerAdapter.notifyDataSetChanged()
    adapter.resetRecyclerViewsPosition()
    //  空
    val xVals = ArrayList<String>()
    val yVals = ArrayList<Entry>()
    xVals.add("未分配")
    // One entry of 1.0 means nothing is allocated yet.
    yVals.add(Entry(1.0f, 0))
    setupPieData(xVals, yVals)
    btnAddMore.visibility = View.VISIBLE
  }

  /**
   * A company with an empty code only raises a toast. Otherwise its row is put at the top with no
   * Stock, and the chart is left as it was.
   */
  fun addStock(com: Company) {
    if (com.code == "") {
      activity.toast("该公司尚未挂牌")
    } else {
      val d = TableRowVO()
      d.title = com.name
      d.stockNumber = if (com.code == "") "-" else com.code
      d.data = PositionVO(d.title)
      d.stock = null
      d.type = TableRowVO.BTN
      list.add(0, d)
      adapter.notifyDataSetChanged()
    }
  }

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The chart is styled before the first data is set.
    setupChart()
    //  空
    val xVals = ArrayList<String>()
    val yVals = ArrayList<Entry>()
    xVals.add("未分配")
    yVals.add(Entry(1.0f, 0))
    setupPieData(xVals, yVals)

    tableHeadLine.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
    tableHeadLine.adapter = headerAdapter;
    adapter.hookRecyclerView(tableHeadLine)

    recyclerView.layoutManager = LinearLayoutManager(activity)
    recyclerView.adapter = adapter

    // The free fraction is 1 minus the sum over all rows, the clicked one included. For rows at
    // 0.3 and 0.5, 0.2 is passed on.
    adapter.onBtnItemClickListener = {
      var total = 0.0f
      list.forEach { tableRowVO ->
        val po = tableRowVO.data as PositionVO
        total += po.selectPosition
      }
      total = 1.0f - total
      gotoPositionSetter(activity, "选股器", it.data as PositionVO, total)
    }

    // it is an adapter position, one ahead of the list index, hence it - 1.
    recyclerView.onItemClickListener = {
      var total = 0.0f
      list.forEach { tableRowVO ->
        val po = tableRowVO.data as PositionVO
        total += po.selectPosition
      }
      total = 1.0f - total
      gotoPositionSetter(activity, "选股器", list[it - 1].data as PositionVO, total)
    }

    btnResetter.onClick {
      // The PositionVOs go in list order, the same order in which onPositionsResetted reads its
      // positions array.
      gotoPositionResetter(activity, "选股器", list.map { it.data as PositionVO })
    }
    // Stays hidden until selectStocks has run.
    btnAddMore.visibility = View.INVISIBLE;
    btnAddMore.onClick {
      SearchActivity.start(activity, SearchResultType.TYPE_ONLY_COMPANY, false, requestCode = 102)
    }
  }

  /**
   * The grey colour is put first only when the first label is the unallocated one. The description
   * counts and sums only the real slices, so yVals [0.2, 0.3, 0.5] gives 2 companies and 80.00%.
   */
  private fun setupPieData(xVals: ArrayList<String>, yVals: ArrayList<Entry>) {
    val set1 = PieDataSet(yVals, "")
    set1.sliceSpace = 1f
    set1.valueTextColor = Color.WHITE
    set1.valueTextSize = 10f
    // The chart reuses these eight colours in turn when there are more slices.
    val cs = arrayListOf(0xFF65ACD2.toInt(), 0xFFFF6666.toInt(), 0xFF33AC66.toInt(), 0xFFCCCCFF.toInt(),
        0xFF99CCCC.toInt(), 0xFFFF9966.toInt(), 0xFFFF6666.toInt(), 0xFF6699CC.toInt())
    if (xVals.size > 0 && xVals[0] == "未分配") {
      cs.add(0, 0xFFEEEEEE.toInt())
    }
    set1.colors = cs;

    val data = PieData(xVals)
    data.addDataSet(set1)
    data.setValueFormatter { value, _, _, _ -> "${DecimalFormat("0.00").format(value)}%" }

    //  计算总仓位
    var total = 0.0f
    var hasRest = false
    if (xVals.size > 0 && xVals[0] == "未分配") {
      yVals.forEachIndexed { index, entry ->
        if (index != 0) {
          total += entry.`val`
        }
      }
      hasRest = true
    } else {
      yVals.forEach { total += it.`val` }
    }
    val description = "已为${if (hasRest) yVals.size - 1 else yVals.size}家公司分仓${DecimalFormat("0.00").format(total * 100)}%"
    pieChart.setDescription(description)
    pieChart.data = data
    pieChart.invalidate()
  }

  private fun setupChart() {
    pieChart.setDescription("已为0家公司分仓0%")
    pieChart.setNoDataTextDescription("You need to provide data for the chart.")
    pieChart.setDescriptionColor(0xFFD0D0D0.toInt())
    pieChart.holeRadius = 0f//设置环中央空白区域大小
    pieChart.setDrawHoleEnabled(false)//设置饼状图中间为空心的，false即中间为实心的
    pieChart.setDrawCenterText(false)//设置是否在环中间出现描述文字
    pieChart.setDrawSlicesUnderHole(false)
    pieChart.setDrawSliceText(false)//设置是否在环上显示标签文字
    pieChart.rotationAngle = 270f
    // Slices are shown as percents of the whole, so the value formatter shows a 0.2 slice as
    // 20.00%.
    pieChart.isUsePercentValues = true
    pieChart.setTouchEnabled(false);
    pieChart.setBackgroundColor(Color.WHITE)

    val legend = pieChart.legend
    legend.form = Legend.LegendForm.CIRCLE
    legend.formSize = 10f
    legend.textColor = 0xFFD0D0D0.toInt()
    legend.isWordWrapEnabled = true
  }
}
