/*
 * Builds a two-pane indicator picker: a left list of sections and a right list that shows either
 * the selected quotas or all quotas. The presenter loads the quota list and per-quota data, then
 * calls back quotasGot, quotaDataGot or onFail, and each of these dismisses the progress dialog.
 * Tapping a section scrolls the right list, and scrolling the right list selects the matching
 * section. Every selection change rebuilds the selected lists and intersects company codes across
 * the chosen quotas. The done button posts a QSReqBody on RxBus and closes the activity.
 */
package cn.lanvavik.adatafintech.ui.data.quotasetter

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.nekocode.kotgo.component.rx.RxBus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.QSQuota
import cn.lanvavik.adatafintech.data.dto.QSReqBody
import kotlinx.android.synthetic.main.fragment_data_quotasetter.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class QuotaSetterFragment : LiveneeqFragment(), QuotaSetterPresenter.ViewInterface {

    override val layoutId: Int
        get() = R.layout.fragment_data_quotasetter

    val presenter = QuotaSetterPresenter(this)

    var progressDialog: ProgressDialog? = null

    /**
     * Contents are replaced in place rather than the fields reassigned, because sectionAdapter and
     * allQuotaAdapter were built around these same list and map instances.
     */
    override fun quotasGot(leftSections: ArrayList<LeftSectionVO>, quotas: ArrayList<QuotaVO>, childs: HashMap<QuotaVO, QuotaVO>) {
        sections.clear()
        sections.addAll(leftSections)
        sectionAdapter.notifyDataSetChanged()

        this.quotas.clear()
        this.quotas.addAll(quotas)
        this.childs.clear()
        this.childs.putAll(childs)
        allQuotaAdapter.notifyDataSetChanged()

        progressDialog?.dismiss()
    }

    /**
     * Only the first row whose loaded data equals the incoming data is redrawn; a row with null
     * data never matches, so nothing is redrawn and only the dialog is dismissed.
     */
    override fun quotaDataGot(quotaVO: QuotaVO) {
        var p = -1
        for ((index, vo) in quotas.withIndex()) {
            if (vo.quota?.data?.equals(quotaVO.quota?.data) ?: false) {
                p = index
                break
            }
        }
        if (p != -1) {
            allQuotaAdapter.notifyItemChanged(p)
        }
        progressDialog?.dismiss()
    }

    override fun onFail() {
        progressDialog?.dismiss()
        activity.toast("加载失败")
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog is shown before getQuotas so that whichever presenter callback arrives can
        // dismiss it.
        progressDialog = indeterminateProgressDialog("正在加载")
        presenter.getQuotas()
        // A missing "from" argument falls back to an empty return title.
        val from = arguments.getString("from", "")
        setReturnTitle(from)
        returnButton.onClick {
            activity!!.finish()
        }

        // Returns 1 if any ITEM entry precedes pos, otherwise 0
        val itemRowsBefore: (pos: Int) -> Int = { pos ->
            var has = 0
            quotas.forEachIndexed { index, quotaVO ->
                if (index < pos && quotaVO.type == QuotaVO.ITEM) {
                    has = 1
                    return@forEachIndexed
                } else if (index >= pos) {
                    // The labelled return only skips the current element; iteration goes on over
                    // the rest, but once pos is reached no later element can change the result.
                    // With an ITEM at index 1, pos 3 gives 1 and pos 1 gives 0.
                    return@forEachIndexed
                }
            }
            has
        }

        // left
        run {
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.adapter = sectionAdapter
            // Section 0 is the selected-quotas entry; any other section shows the full list and
            // jumps to its rows.
            sectionAdapter.onItemSelected = { pos ->
                val quotaAdapter = when (pos) {
                    0 -> selectedQuotaAdapter
                    else -> allQuotaAdapter
                }
                if (quotaAdapter.itemCount == 0) {
                    nullView.visibility = View.VISIBLE
                } else {
                    nullView.visibility = View.INVISIBLE
                }
                if (recyclerView2.adapter != quotaAdapter) {
                    recyclerView2.adapter = quotaAdapter
                    // The adapter was just swapped in, so its rows are redrawn from the current
                    // backing lists.
                    quotaAdapter.notifyDataSetChanged()
                }
                if (quotaAdapter == allQuotaAdapter) {
                    recyclerView2.stopScroll() // 先停止 OnScrollListener 同步左边
                    var rpos = sections[pos].rightPosition
                    // The stored rightPosition is shifted by at most one when an ITEM row lies
                    // before it. For example, rightPosition 5 with an ITEM at index 2 scrolls to
                    // row 6.
                    rpos += itemRowsBefore.invoke(rpos)
                    linearLayoutManager2.scrollToPositionWithOffset(rpos, 0)
                }
            }
        }

        // right
        run {
            recyclerView2.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The selected list has no section mapping, so scroll syncing is skipped
                    // there.
                    if (recyclerView2.adapter == selectedQuotaAdapter) {
                        return
                    }
                    var firstVisible = linearLayoutManager2.findFirstVisibleItemPosition()
                    // This is the inverse of the shift applied on section taps, so a first visible
                    // row of 6 maps back to rightPosition 5.
                    firstVisible -= itemRowsBefore.invoke(firstVisible)
                    sections.forEachIndexed { index, section ->
                        if (section.rightPosition == firstVisible) {
                            // Reselecting is skipped when the section is already selected, so the
                            // left list only moves when the section actually changes.
                            if (!section.selected) {
                                sectionAdapter.select(index)
                                linearLayoutManager.scrollToPositionWithOffset(index, 0)
                            }
                            // This non-local return leaves onScrolled after the first matching
                            // section.
                            return
                        }
                    }
                }
            })

            recyclerView2.layoutManager = linearLayoutManager2
            recyclerView2.adapter = selectedQuotaAdapter
            // Data for a quota is fetched the first time it is expanded, and only while it has not
            // been loaded yet.
            allQuotaAdapter.onSectionExpandedListener = { quotaVO ->
                if (quotaVO.quota?.data == null) {
                    progressDialog?.show()
                    presenter.getQuotaData(quotaVO)
                }
            }
            // Every change recomputes the selection from scratch over all quotas, so both adapters
            // see the same totals and code set.
            val selListener = {
                selectedTotal = 0
                selectedQuotas.clear()
                selectedChilds.clear()
                filteredCompanyCodes.clear()
                var first = true
                quotas.forEach {
                    if (it.isSelected) {
                        selectedTotal++
                        selectedQuotas.add(it)
                        // Each selected quota must have an entry in childs, or this throws.
                        val child = childs[it]!!
                        selectedChilds[it] = child
                        // The first selected quota seeds the code set; each later one keeps only
                        // the codes it shares. For example, {A,B,C} then {B,C,D} leaves {B,C}.
                        if (first) {
                            first = false
                            filteredCompanyCodes.addAll(child.selectedCompanyCode)
                            return@forEach
                        }
                        // The filter keeps the order of the existing codes and tests each against
                        // the child's codes.
                        val filtered = filteredCompanyCodes.filter {
                            child.selectedCompanyCode.any { code2 -> code2 == it }
                        }
                        filteredCompanyCodes.clear()
                        filteredCompanyCodes.addAll(filtered)
                    }
                }
                val totalStr = if(selectedTotal == 0) "" else "|$selectedTotal"
                sections[0].name = "已选指标" + totalStr
                sectionAdapter.notifyItemChanged(0)

                selectedQuotaAdapter.notifyDataSetChanged()
                setDoneBtnIsEnable(filteredCompanyCodes.size != 0)
                filteredNumText.text = filteredCompanyCodes.size.toString()
            }
            // Both adapters share one listener, so a change made in either pane rebuilds the same
            // state.
            allQuotaAdapter.setOnItemsSelectsChanged(selListener)
            selectedQuotaAdapter.setOnItemsSelectsChanged(selListener)
            // Re-fetching requires both selected start and end times, or this throws.
            val reget = { quotaVO: QuotaVO ->
                progressDialog?.show()
                presenter.getQuotaData(quotaVO, quotaVO.selectedStartTime!!, quotaVO.selectedEndTime!!)
            }
            allQuotaAdapter.setReGetDataListener(reget)
            selectedQuotaAdapter.setReGetDataListener(reget)
        }
        // The button stays disabled until the selected quotas have at least one company code in
        // common.
        setDoneBtnIsEnable(false)
        doneBtn.onClick {
            val qsQuotas = arrayListOf<QSQuota>()
            var totalWeight = 0
            selectedQuotas.forEach {
                // Only expand-header entries produce a request item; the settings chosen for each
                // are read from its child.
                if (it.type == QuotaVO.ITEM_EXPAND_HEADER) {
                    val c = selectedChilds[it]!!
                    val q = c.quota!!
                    // d_type 3 fills the first type slot and d_type 4 the second; the other slot
                    // is null. A null weight is sent as "0".
                    val qsQuota = QSQuota(
                            q.name,
                            q.enname,
                            c.selectedWeight?.toInt()?.toString() ?: "0",
                            if (q.d_type == 3) c.selectedType else null,
                            c.selectedStartTime,
                            c.selectedEndTime,
                            if (q.d_type == 4) c.selectedType else null,
                            c.selectedMin,
                            c.selectedMax
                    )
                    qsQuotas.add(qsQuota)
                    // The total uses the same integer weight as each item, with null counted as 0.
                    totalWeight += c.selectedWeight?.toInt() ?: 0
                }
            }
            val req = QSReqBody(qsQuotas, filteredCompanyCodes, totalWeight)
            // The request is broadcast on RxBus before the activity closes.
            RxBus.send(req)
            activity!!.finish()
        }
    }

    var selectedTotal = 0

    /**
     * Entry 0 starts selected, and its name is rewritten with a "|count" suffix whenever the
     * selection changes.
     */
    val sections = arrayListOf(LeftSectionVO("已选指标", true))
    val sectionAdapter = QuotaSectionAdapter(sections)
    /**
     * Created lazily, because the activity is not available when the fields are initialised.
     */
    val linearLayoutManager by lazy { LinearLayoutManager(activity) }

    val selectedQuotas = arrayListOf<QuotaVO>()
    /**
     * Maps each selected header quota to its child, filled only by the selection listener.
     */
    val selectedChilds = hashMapOf<QuotaVO, QuotaVO>()
    val selectedQuotaAdapter = QuotaAdapter(selectedQuotas, selectedChilds)

    val quotas = arrayListOf<QuotaVO>()
    val childs = hashMapOf<QuotaVO, QuotaVO>()
    val allQuotaAdapter = QuotaAdapter(quotas, childs)
    val linearLayoutManager2 by lazy { LinearLayoutManager(activity) }

    /**
     * Holds the company codes common to all selected quotas, in the first quota's order.
     */
    val filteredCompanyCodes = arrayListOf<String>()

    /**
     * Sets the enabled flag and the text colour together, so the button's look matches its state.
     */
    fun setDoneBtnIsEnable(isEnable: Boolean) {
        doneBtn.isEnabled = isEnable
        if (isEnable) {
            doneBtn.setTextColor(0xff67aed2.toInt())
        } else {
            doneBtn.setTextColor(0xffc2c2c2.toInt())
        }
    }
}
