/*
 * Shows the user's company authentications and refreshes them by pull-to-refresh. A refresh calls
 * the presenter, which answers through onSucc or onFail. Both callbacks end the refresh indicator,
 * and onSucc also replaces the rows. The first load starts through an automatic refresh shortly
 * after the view is set up. An authentication event on the bus also reloads the list. The add
 * button and row taps open the company authentication screen in add or modify mode.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.company.list

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoAuthCompany
import cn.lanvavik.adatafintech.ui.mine.auth.company.add.AuthCompanyActivity
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.fragment_com_list.view.*
import org.jetbrains.anko.onClick

class AuthComListFragment : LiveneeqFragment(), AuthComListPresenter.ViewInterface  {
    override val layoutId: Int = R.layout.fragment_com_list

    var adapter: AuthComListAdapter? = null

    /**
     * This is the same list object the adapter reads, so onSucc refills it in place instead of
     * assigning a new list.
     */
    val list: MutableList<AuthCom> = arrayListOf()

    val presenter = AuthComListPresenter(this)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setUpView must run first, because setUpEvent sets the adapter's onItemClick through ?.,
        // and that would be skipped while the adapter is null.
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        adapter = AuthComListAdapter(list)

        view.recyclerView.adapter = adapter
        view.recyclerView.layoutManager = LinearLayoutManager(activity)

        // Pull-to-refresh is allowed only while the first row is fully visible, or the list is empty.
        view.refreshLayout.setPtrHandler(object: PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) = loadData()

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                (view.recyclerView.layoutManager as LinearLayoutManager).let {
                    return it.findFirstCompletelyVisibleItemPosition() == 0 || list.isEmpty()
                }
            }
        })

        // After 200 ms, autoRefresh shows the header and calls onRefreshBegin, which starts the
        // first load.
        view.refreshLayout.postDelayed({
            view.refreshLayout.autoRefresh()
        }, 200)
    }

    private fun setUpEvent() {
        view.doneBtn.onClick {
            gotoAuthCompany(activity, AuthCompanyActivity.FROM_AUTH_LIST_ADD, null)
        }

        // Opens the form in modify mode with the tapped record; the add button above passes null.
        adapter?.onItemClick = {
            gotoAuthCompany(activity, AuthCompanyActivity.FROM_AUTH_LIST_MODIFY, authCom = it)
        }

        bus {
            subscribe<UserEvent> {
                if (it.code == UserEvent.EventCode.CODE_AUTH) {
                    // This reload bypasses the pull-to-refresh header, but onSucc and onFail still
                    // call refreshComplete.
                    presenter.requestAuthList()
                }
            }
        }
    }

    private fun loadData() = presenter.requestAuthList()

    override fun onSucc(resultList: List<AuthCom>) {
        list.clear()
        list.addAll(resultList)

        adapter?.notifyDataSetChanged()

        // The indicator ends on success here and on failure in onFail, so a refresh never stays
        // stuck.
        view.refreshLayout.refreshComplete()
    }

    override fun onFail() {
        view.refreshLayout.refreshComplete()
    }

    override fun showTips(msg: String) {

    }

}
