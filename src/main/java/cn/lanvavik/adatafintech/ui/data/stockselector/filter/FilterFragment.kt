/*
 * Shows a stock-screening screen that starts with a row of quick-quota cards and switches to a
 * scrollable table once a query runs. A query comes either from tapping a card (its id, with
 * useQuickQuota true) or from onQuotasSetted (the request held by StockSelectorActivity).
 * FilterPresenter does the fetching and reports back through the ViewInterface callbacks, which
 * fill the shared header and row lists. The useQuickQuota, id, page and selectedCount fields carry
 * state between callbacks, so later pages and the compare button always follow the latest query.
 * Checked rows are counted into a badge on the compare button, which hands the selected stocks to
 * the activity.
 */
package cn.lanvavik.adatafintech.ui.data.stockselector.filter

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.QSReqBody
import cn.lanvavik.adatafintech.data.dto.QuickQuota
import cn.lanvavik.adatafintech.data.dto.Stock
import cn.lanvavik.adatafintech.ui.gotoQuotaSetter
import cn.lanvavik.adatafintech.ui.data.stockselector.StockSelectorActivity
import cn.lanvavik.adatafintech.util.Badge
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.widget.table.StockTableAdapter
import cn.lanvavik.adatafintech.widget.table.StockTableCellAdapter
import cn.lanvavik.adatafintech.widget.table.TableRowVO

import kotlinx.android.synthetic.main.fragment_data_stockselector_filter.view.*

import org.jetbrains.anko.act
import org.jetbrains.anko.collections.forEachReversedByIndex
import org.jetbrains.anko.dip
import org.jetbrains.anko.enabled
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.margin
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class FilterFragment : LiveneeqFragment(), FilterPresenter.ViewInterface {
    override val layoutId: Int = R.layout.fragment_data_stockselector_filter
    /**
     * The presenter gets this fragment as its view, and its results arrive through the override
     * methods below.
     */
    val presenter = FilterPresenter(this)
    override fun onDestroy() {
        progressDialog.dismiss()
        super.onDestroy()
    }

    val list = arrayListOf<TableRowVO>()
    val adapter = StockTableAdapter(list, true)
    val headers = ArrayList<String>()
    val headerAdapter = StockTableCellAdapter(headers)
    var selectedCount = 0
    lateinit var loadingMore: LoadingMore
    lateinit var badge: Badge
    lateinit var progressDialog: ProgressDialog
    /**
     * The next page number for loadMore; it is reset to 2 whenever a new query starts.
     */
    var page = 2
    // Getter renamed so it does not clash with Fragment.getId()
    @get:JvmName("getId_2")
    var id = ""
    /**
     * Chooses between the two query kinds when loading more pages: true uses id, false uses the
     * activity's req.
     */
    var useQuickQuota = false

    /**
     * Runs a quota-based query: it empties the table, shows it and fetches with the request stored
     * on the activity. The id field is left unchanged.
     */
    fun onQuotasSetted(req: QSReqBody) {
        clearTable()
        showTable(true)
        useQuickQuota = false
        presenter.firstFetch(useQuickQuota, id, (activity as StockSelectorActivity).req)

    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.listQuickQuotas()
        presenter.cacheQuotas()
        // The dialog stays up until onListQuickQuotasDone or onFail hides it, and onDestroy
        // dismisses it.
        progressDialog = activity.indeterminateProgressDialog("正在加载");
        progressDialog.show()
        getView().tableHeadLine.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        getView().tableHeadLine.adapter = headerAdapter
        adapter.hookRecyclerView(getView().tableHeadLine)
        getView().recyclerView.layoutManager = LinearLayoutManager(activity)
        getView().recyclerView.adapter = adapter

        badge = Badge(activity)
        // selectedCount goes up or down by one on each check change, so the badge follows the
        // number of checked rows. It is reset to zero in onFirstFetchingDone.
        adapter.onStockCheckStateChangeListener = { t: TableRowVO ->
            if (t.selected) {
                selectedCount++
            } else {
                selectedCount--
            }
            if (selectedCount != 0) {
                badge.text = selectedCount.toString()

                val builder = SpannableString("开始对比  ")
                val imageSpan = ImageSpan(badge, ImageSpan.ALIGN_BASELINE)

                // The label is four characters and two spaces, and the span covers index 5, so the
                // badge image takes the place of the last space.
                builder.setSpan(imageSpan, 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                getView().btnStartCompare.text = builder
                setDoneBtnIsEnable(true)
            } else {
                getView().btnStartCompare.text = "开始对比"

                setDoneBtnIsEnable(false)
            }
        }

        setDoneBtnIsEnable(false)
        getView().btnStartCompare.onClick {
            val selectedStocks = arrayListOf<Stock>()
            list.forEach {
                if (it.selected) {
                    // Every checked row is expected to carry a stock, and the !! throws if one
                    // does not.
                    selectedStocks.add(it.stock!!)
                }
            }
            (act as StockSelectorActivity).selectStocksToCompare(selectedStocks)
        }

        loadingMore = LoadingMore(getView().recyclerView, {
            // page++ passes the current value and then increments it, so the first scroll-load
            // asks for page 2, the next for page 3, and so on.
            presenter.loadMore(useQuickQuota = useQuickQuota, id = id, req = (activity as StockSelectorActivity).req, page = page++)
        })
        getView().btnQuotaSetter.onClick {
            gotoQuotaSetter(activity, "选股器")
        }
        // The screen opens on the quick-quota cards, and the table stays hidden until a query
        // starts.
        showTable(false)
    }

    fun showTable(b: Boolean) {
        if (b) {
            getView().quickIndex.visibility = View.INVISIBLE
            getView().tableHeader.visibility = View.VISIBLE
            getView().recyclerView.visibility = View.VISIBLE
        } else {
            getView().quickIndex.visibility = View.VISIBLE
            getView().tableHeader.visibility = View.INVISIBLE
            getView().recyclerView.visibility = View.INVISIBLE
        }
    }

    fun clearTable() {
        // loading is set to true so that paging is marked busy until onFirstFetchingDone sets it
        // back to false.
        loadingMore.hasMore = true
        loadingMore.loading = true
        headers.clear()
        headerAdapter.notifyDataSetChanged()
        list.clear()
        adapter.notifyDataSetChanged()
        adapter.resetRecyclerViewsPosition()
        page = 2
    }

    override fun onListQuickQuotasDone(list: ArrayList<QuickQuota>) {
        // Each card is appended at the end of the row, so walking backwards shows them reversed:
        // [A, B, C] appears as C, B, A.
        list.forEachReversedByIndex {
            addQuickQuota(it)
        }

        progressDialog.hide()
    }

    fun addQuickQuota(quickQuota: QuickQuota) {
        val v: ViewGroup =
                activity.layoutInflater.inflate(R.layout.item_data_stockselector_quickquota, null) as ViewGroup
        var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.margin = activity.dip(10)

        lp.width = activity.dip(100)
        v.layoutParams = lp

        (v.findViewById(R.id.quota_title) as TextView).text = quickQuota.description
        (v.findViewById(R.id.quota_number) as TextView).text = quickQuota.description_value
        getView().linearLayout.addView(v)
        // Tapping a card records its id and sets useQuickQuota, so that loadMore pages through the
        // same quick query. The first fetch passes no request.
        v.onClick {
            showTable(true)
            clearTable()
            useQuickQuota = true
            id = quickQuota.id
            presenter.firstFetch(useQuickQuota, quickQuota.id, null)
        }
    }

    override fun onFirstFetchingDone(headers: ArrayList<String>, tableRowVOs: ArrayList<TableRowVO>) {
        // No headers means no result: the empty view is shown and paging stops. A page with fewer
        // than 20 rows is treated as the last one. For example, 15 rows gives hasMore false.
        if (headers.size > 0) {
            loadingMore.hasMore = true
            getView().nullView.visibility = View.INVISIBLE
            if (tableRowVOs.size < 20) {
                loadingMore.hasMore = false
            }
        } else {
            loadingMore.hasMore = false
            getView().nullView.visibility = View.VISIBLE
        }

        loadingMore.loading = false
        this.headers.clear()
        this.headers.addAll(headers)
        list.clear()
        list.addAll(tableRowVOs)
        headerAdapter.notifyDataSetChanged()
        adapter.notifyDataSetChanged()
        adapter.resetRecyclerViewsPosition()

        // The table is replaced with fresh rows, so the count of checked rows restarts at zero to
        // match, and the compare button with it.
        selectedCount = 0
        getView().btnStartCompare.text = "开始对比"
        setDoneBtnIsEnable(false)
        page = 2
    }

    override fun onFetchedMore(tableRowVOs: ArrayList<TableRowVO>) {
        // Uses the same 20-row rule as the first fetch: a short page ends paging, and a full page
        // allows another.
        if (tableRowVOs.size < 20) {
            loadingMore.hasMore = false
        } else {
            loadingMore.hasMore = true
        }
        list.addAll(tableRowVOs)
        adapter.notifyDataSetChanged()
        loadingMore.loading = false
    }

    /**
     * Ends the dialog and the load in progress; paging stops until the next query, as a failed
     * page is not asked for again.
     */
    override fun onFail() {
        progressDialog.hide()
        loadingMore.hasMore = false
        activity.toast("加载失败")
    }

    override fun onReqBuilt(req: QSReqBody) {
        (activity as StockSelectorActivity).req = req

    }

    fun setDoneBtnIsEnable(isEnable: Boolean) {
        getView().btnStartCompare.enabled = isEnable
        if (isEnable) {
            // 0xFF67AED2 is a Long literal because it exceeds Int.MAX_VALUE. toInt() keeps the
            // 32-bit ARGB pattern, so the alpha byte stays at 0xFF.
            getView().btnStartCompare.textColor = 0xFF67AED2.toInt()
        } else {
            getView().btnStartCompare.textColor = 0xFFC2C2C2.toInt()
        }
    }

}
