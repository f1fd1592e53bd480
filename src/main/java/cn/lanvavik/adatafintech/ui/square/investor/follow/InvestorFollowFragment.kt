/*
 * Shows a paged list of followed investors with pull-to-refresh and scroll-to-load-more, and lets
 * the user follow or unfollow each row. The fragment asks InvestorFollowPresenter for a page, and
 * the presenter answers through the ViewInterface callbacks: page 1 replaces the list, and any
 * later page appends to it. The shared page counter is reset to 1 by a refresh and advanced by
 * each successful answer. On a successful follow or unfollow the changed user is broadcast as a
 * UserEvent, and the bus subscription here then adds or removes that user in the list.
 */
package cn.lanvavik.adatafintech.ui.square.investor.follow

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.square.investor.InvestorAdapter
import cn.lanvavik.adatafintech.util.LoadingMore

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.fragment_find_investor_follow.*

import org.jetbrains.anko.toast

class InvestorFollowFragment : LiveneeqFragment(), InvestorFollowPresenter.ViewInterface {

    private val layoutRes = R.layout.fragment_find_investor_follow
    var adapter: InvestorAdapter? = null
    /**
     * Mutated in place and never reassigned, with the adapter notified after additions and clears.
     */
    val list: MutableList<User> = arrayListOf()
    val title = "找投资人"
    lateinit var loadingMore: LoadingMore
    val presenter = InvestorFollowPresenter(this)
    /**
     * Next page to request, where 1 means a full refresh. A successful refresh leaves it at 2, so
     * the next scroll load asks for page 2 and is routed to onLoadMore.
     */
    var page = 1
    /**
     * Last tapped row, used by the follow replies when the id lookup finds no matching row.
     */
    var selectUser:User?=null

    override val layoutId: Int get() {
        return layoutRes
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        adapter = InvestorAdapter(list)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                page = 1
                loadData()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // A pull starts a refresh only while the first row is fully in view.
                return layoutManager.findFirstCompletelyVisibleItemPosition() == 0
            }
        })
        loadingMore = LoadingMore(recyclerView) { loadData() }
        // The first load comes from this automatic refresh, which runs onRefreshBegin with page 1.
        refreshLayout.postDelayed({ refreshLayout.autoRefresh() }, 200)
    }


    private fun setUpEvent() {
        adapter?.setOnItemClick { type, user ->
            if (type == InvestorAdapter.ClickType.CLICK_USERINFO) {
                gotoHomepage(activity, title, user.id, user.userFrom)
            } else if (type == InvestorAdapter.ClickType.CLICK_FOLLOW) {
                selectUser = user
                presenter.followPerson(user.id,user.userFrom)
            }else if(type == InvestorAdapter.ClickType.CLICK_UNFOLLOW){
                selectUser = user
                presenter.unfollowPerson(user.id,user.userFrom)
            }
        }

        bus {
            subscribe(UserEvent::class.java) {
                // This fragment's own follow replies also arrive here, so a follow appends the
                // user to the list and an unfollow removes that row.
                if (it.code == UserEvent.EventCode.CODE_MODIFY_FOLLOW) {
                    val user = it.data as User
                    if (user.isMeFollow) {
                        list.add(user)
                        adapter?.notifyDataSetChanged()
                    } else {
                        adapter?.itemRemove(user)
                    }
                }
            }
        }
    }

    private fun loadData() {
        presenter.listInvestorFollow(page)
    }


    override fun onUpdate(result: List<User>) {
        page++
        list.clear()
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        // Fewer than 20 rows marks the last page. For example, 20 rows keep scroll loading on and
        // 7 rows turn it off.
        if (result.size < 20) {
            loadingMore.isHasMore = false
        } else {
            loadingMore.isHasMore = true
        }
        loadingMore.isLoading = false
        refreshLayout.refreshComplete()
        adapter?.notifyDataSetChanged()
    }

    override fun onLoadMore(result: List<User>) {
        page++
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        if (result.size < 20) {
            loadingMore.isHasMore = false
        } else {
            loadingMore.isHasMore = true
        }
        loadingMore.isLoading = false
        adapter?.notifyDataSetChanged()
    }

    override fun onUpdateFail() {
        // page is not advanced on failure.
        refreshLayout.refreshComplete()
    }

    override fun onLoadMoreFail() {
        loadingMore.isLoading = false
        // After a failure no further scroll loads run until a successful refresh sets isHasMore
        // again.
        loadingMore.isHasMore = false
        adapter?.notifyDataSetChanged()
    }

    override fun showTips(msg: String) {
        activity.toast(msg)
    }

    override fun onFollowSucc(id: String) {
        // The reply is for the row with this id, which need not be the one tapped last.
        selectUser = list.find { it.id == id } ?: selectUser
        selectUser?.isMeFollow = true
        UserEvent.sendModifyFollowEvent(selectUser!!)
    }

    override fun onFollowFail() {
    }

    override fun onUnFollowSucc(id: String) {
        selectUser = list.find { it.id == id } ?: selectUser
        selectUser?.isMeFollow = false
        UserEvent.sendModifyFollowEvent(selectUser!!)
    }

    override fun onUnfollowFail() {
    }
}
