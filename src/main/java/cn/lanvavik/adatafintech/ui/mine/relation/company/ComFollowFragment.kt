/*
 * Shows a paged, pull-to-refresh list of followed companies for the user whose id comes in the
 * fragment arguments, and lets each row be followed or unfollowed. Both pull-to-refresh and the
 * load-more trigger call loadData, which asks ComPresenter for the current page. The presenter
 * answers through the ViewInterface callbacks, which fill list, advance page and set the
 * LoadingMore flags. A follow or unfollow click stores the row in selectCompany, and a successful
 * result is broadcast as a UserEvent that this fragment's own bus subscriber applies to the list.
 */
package cn.lanvavik.adatafintech.ui.mine.relation.company

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.mine.relation.ComPresenter
import cn.lanvavik.adatafintech.util.BundleCompat
import cn.lanvavik.adatafintech.util.LoadingMore

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.fragment_follow_company.*

/**
 * 公司关注列表
 */
class ComFollowFragment: LiveneeqFragment(), ComPresenter.ViewInterface {

    // True when the presenter says the shown user is the current user; it makes follow events add
    // or remove rows instead of only changing their state.
    var isSelf = false
    var adapter: ComFollowAdapter? = null
    var selectCompany: AuthCom? = null
    override val layoutId: Int = R.layout.fragment_follow_company
    val presenter = ComPresenter(this)
    // This instance is handed to the adapter and is only mutated in place before notifying the
    // adapter, never reassigned.
    var list: MutableList<AuthCom> = arrayListOf()
    // Next page to request: reset to 1 on refresh and incremented after each successful load, so
    // it is 2 once the first page arrives.
    var page = 1
    var id: String = ""
    var userFrom:String = "User"
    lateinit var loadingMore: LoadingMore
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUpView must run first because it creates the adapter that setUpEvent registers click
        // handlers on.
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        id = BundleCompat.getString(arguments, "id", "")
        userFrom = BundleCompat.getString(arguments, "userFrom", "")
        if (presenter.isMySelf(id)) {
            isSelf = true
        }
        adapter = ComFollowAdapter(list)
        recyclerView.adapter  = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                page = 1
                loadData()
            }

            // Returning false when the layout manager has no fully visible first item blocks
            // refresh on a partly scrolled list.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Pull-to-refresh only when the list is scrolled to the top, or is empty
                return (recyclerView.layoutManager as LinearLayoutManager)
                        .findFirstCompletelyVisibleItemPosition() == 0 || list.isEmpty()
            }
        })
        loadingMore = LoadingMore(recyclerView) {
            loadData()
        }
        // Starts a refresh through onRefreshBegin, so the first page loads without a pull.
        refreshLayout.postDelayed({
            refreshLayout.autoRefresh()
        },200)
    }

    private fun setUpEvent() {
        adapter?.setOnFollowItemClick{
            selectCompany = it
            presenter.followCompany(it.companyId)
        }
        adapter?.setOnRemoveItemClick{
            selectCompany = it
            presenter.unfollowCompany(it.companyId)
        }
        bus {
            subscribe(UserEvent::class.java) {
                if (it.code == UserEvent.EventCode.CODE_MODIFY_FOLLOW_COM) {
                    // The payload is cast without a check, so every CODE_MODIFY_FOLLOW_COM event
                    // must carry an AuthCom.
                    val eventCom = it.data as AuthCom
                    if (eventCom.isMeFollowing){
                        if(isSelf){
                            list.add(eventCom)
                            adapter?.notifyDataSetChanged()
                        }else{
                            adapter?.itemChangeState(eventCom)
                        }
                    }else{
                        if(isSelf){
                            adapter?.itemRemove(eventCom)
                        }else{
                            adapter?.itemChangeState(eventCom)
                        }
                    }
                }
            }
        }
    }

    private fun loadData() {
        presenter.listCompany(id,userFrom, page)
    }

    override fun onFollowSucc(id: String) {
        // Updates the row saved by the last click; selectCompany!! throws if a success arrives
        // with no click recorded.
        selectCompany?.companyId = id
        selectCompany?.isMeFollowing = true
        UserEvent.sendModifyFollowComEvent(selectCompany!!)
    }

    override fun onFollowFail() {
    }

    override fun onUnfollowSucc( id: String) {
        selectCompany?.companyId = id
        selectCompany?.isMeFollowing = false
        UserEvent.sendModifyFollowComEvent(selectCompany!!)
    }

    override fun onUnfollowFail() {
    }
    override fun onUpdateSucc(result: List<AuthCom>) {
        // A refresh replaces the rows rather than appending. A page shorter than 20 rows ends
        // paging: 20 rows keep hasMore true, while 7 rows set it false.
        page++
        list.clear()
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        if (result.size < 20) {
            loadingMore.hasMore = false
        } else {
            loadingMore.hasMore = true
        }
        loadingMore.loading = false
        refreshLayout.refreshComplete()
        adapter?.notifyDataSetChanged()
    }

    override fun onLoadMoreSucc(result: List<AuthCom>) {
        // Appends to the existing rows, and the same 20-row rule decides whether another page is
        // requested.
        page++
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        if (result.size < 20) {
            loadingMore.hasMore = false
        } else {
            loadingMore.hasMore = true
        }
        loadingMore.loading = false
        adapter?.notifyDataSetChanged()
    }

    override fun onUpdateFail() {
        refreshLayout.refreshComplete()
    }

    // After a load-more failure no further pages are requested until a successful refresh sets
    // hasMore again.
    override fun onLoadmoreFail() {
        loadingMore.loading = false
        loadingMore.hasMore = false
        adapter?.notifyDataSetChanged()
    }

    override fun showTips(msg: String) {
    }
}
