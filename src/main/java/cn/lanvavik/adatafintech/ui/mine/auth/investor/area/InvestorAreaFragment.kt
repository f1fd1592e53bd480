/*
 * Shows a list of investment focus areas for the user to pick from, then either hands the picks
 * back to the caller or saves them through the presenter. The "request" and "areas" arguments set
 * the mode and the preselected items, which are copied into the adapter's selection. A delayed
 * auto-refresh starts the first load through the pull-to-refresh handler. Presenter callbacks fill
 * the shared list and end the refresh. In modify mode, a successful save broadcasts the selection
 * and closes the screen.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.investor.area

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.InvestArea
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.widget.refresh.SimpleRefreshLayout
import com.joanzapata.iconify.widget.IconTextView
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import kotlin.properties.Delegates

class InvestorAreaFragment : LiveneeqFragment(), AreaPresenter.ViewInterface {

    override val layoutId = R.layout.fragment_investor_area

    var selectList: ArrayList<InvestArea> = arrayListOf()

    val list: MutableList<InvestArea> = mutableListOf()

    var adapter: InvestorAreaAdapter by Delegates.notNull()

    val presenter: AreaPresenter = AreaPresenter(this)

    companion object {
        var FLAG_ADD_AREA = 0x7F04
            private set
        var FLAG_MODIFY_AREA = 0x7F05
            private set
    }

    var requestCode = 0

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        // A missing "request" argument means add mode, and any value other than FLAG_ADD_AREA is
        // treated as modify mode.
        requestCode = arguments!!.getInt("request", FLAG_ADD_AREA)
        if (requestCode == FLAG_ADD_AREA) {
            setReturnTitle("认证")
        } else {
            setReturnTitle("账号信息")
        }
        selectList = arguments!!.getParcelableArrayList("areas")
        view!!.findViewById<IconTextView>(R.id.titleText).text = "关注领域"
        // The adapter is built on the shared list, so onSuccess only has to refill that list and
        // notify the adapter.
        adapter = InvestorAreaAdapter(list)
        adapter.selectedList.clear()
        adapter.selectedList.addAll(selectList)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)

        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                loadData()
            }

            // pull-to-refresh is only allowed while the list is scrolled to the top, or is empty
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return (view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0 || list.isEmpty()
            }
        })
        // The first load is started 200 ms later through the refresh layout, so its header shows
        // while onRefreshBegin runs loadData.
        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).postDelayed({
            view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }, 200)
    }

    private fun setUpEvent() {
        view!!.findViewById<IconTextView>(R.id.returnButton).onClick { activity!!.finish() }

        view!!.findViewById<IconTextView>(R.id.actionBtn).onClick {
            if (requestCode == FLAG_ADD_AREA) {
                val data = Intent()
                // Add mode makes no network call and returns the adapter's current selection to
                // the caller with RESULT_OK.
                data.putParcelableArrayListExtra("areas", adapter.selectedList)
                activity!!.setResult(Activity.RESULT_OK, data)
                activity!!.finish()
            } else {
                showWaitDialog()
                // The wait dialog opened here is closed by onModifySucc or onModifyFail.
                presenter.modifyArea(getAreas())
            }
        }
    }

    private fun loadData() {
        presenter.listArea()
    }

    /**
     * Joins the selected ids with commas, so ids 3 and 7 give "3,7," trimmed to "3,7", and an
     * empty selection gives "".
     */
    fun getAreas(): String {
        return if (adapter.selectedList.isEmpty()) {
            ""
        } else {
            var areas = ""
            adapter.selectedList.forEach {
                areas += "${it.id},"
            }
            areas.substring(0, areas.length - 1)
        }
    }

    override fun onSuccess(result: List<InvestArea>) {
        // The list is cleared and refilled in place, not replaced, because the adapter keeps a
        // reference to this same list.
        list.clear()
        list.addAll(result)
        adapter.notifyDataSetChanged()
        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    /**
     * On failure the spinner stops and the list keeps whatever it showed before.
     */
    override fun onFail() {
        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    override fun onModifySucc() {
        // Other screens are told about the new selection before this one closes.
        UserEvent.sendAreaEvent(adapter.selectedList)
        hiddenWaitDialog()
        activity!!.finish()
    }

    /**
     * The screen stays open, so the user can press the action button again.
     */
    override fun onModifyFail() {
        hiddenWaitDialog()
    }

    /**
     * Presenter messages are shown as a toast.
     */
    override fun showTips(msg: String) {
        activity!!.toast(msg)
    }
}
