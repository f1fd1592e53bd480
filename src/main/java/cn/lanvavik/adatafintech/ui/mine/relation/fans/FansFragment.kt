/*
 * Shows a paged, pull-to-refresh list of one user's fans and lets the viewer follow or unfollow
 * each entry. Setup reads the target id and userFrom from the fragment arguments and binds the
 * adapter to the shared list. It then starts a refresh after 200 ms. Pull-to-refresh and load-more
 * both go through loadData to the presenter with the current page. The presenter answers through
 * the ViewInterface callbacks, which replace or append rows and advance page. Follow changes are
 * written to selectUser and sent as a UserEvent, and any follow-change event received on the bus
 * is passed to the adapter's itemChangeState.
 */
package cn.lanvavik.adatafintech.ui.mine.relation.fans

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.mine.relation.FansPresenter
import cn.lanvavik.adatafintech.util.BundleCompat
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.widget.refresh.SimpleRefreshLayout

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.fragment_fans.*

class FansFragment : LiveneeqFragment(), FansPresenter.ViewInterface {

    override val layoutId: Int = R.layout.fragment_fans

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    val presenter: FansPresenter = FansPresenter(this)
    // The adapter holds this same list instance, so rows change by mutating it and then notifying
    // the adapter.
    val list: MutableList<User> = arrayListOf()
    var adapter: FansAdapter? = null
    // Next page to request: it starts at 1, a refresh resets it to 1 and each successful load adds
    // one.
    var page: Int = 1
    var id = ""
    var userFrom = "User"
    var isSelf = false
    // The row whose follow or unfollow request is in flight; the click handlers set it before
    // calling the presenter, and the success callbacks depend on that.
    var selectUser: User? = null
    lateinit var loadingMore: LoadingMore

    private fun setUpView() {
        id = BundleCompat.getString(arguments, "id", "")
        userFrom = BundleCompat.getString(arguments, "userFrom", "")
        if (presenter.isMySelf(id)) {
            isSelf = true
        }

        adapter = FansAdapter(list)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)

        val onHeaderRefreshLis = object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                page = 1
                loadData()
            }

            // Pull-to-refresh is only allowed while the list is scrolled to the top, or is empty
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0 || list.isEmpty()
            }
        }
        refreshLayout.setPtrHandler(onHeaderRefreshLis)

        // LoadingMore is given loadData as its callback, so it requests whatever page is current.
        loadingMore = LoadingMore(recyclerView) { loadData() }
        // autoRefresh goes through onRefreshBegin, so the first load also resets to page 1.
        refreshLayout.postDelayed({
            refreshLayout.autoRefresh()
        }, 200)
    }

    private fun setUpEvent() {
        adapter?.setOnItemClick { gotoHomepage(activity,"粉丝",it.id,it.userFrom) }
        adapter?.setOnFollowItemClick {
            selectUser = it
            presenter.followPerson(it.id, it.userFrom)
        }
        adapter?.setOnRemoveItemClick {
            selectUser = it
            presenter.unfollowPerson(it.id, it.userFrom)
        }
        bus {
            subscribe<UserEvent> {
                // Only follow-state changes are acted on; other event codes are ignored.
                if (it.code == UserEvent.EventCode.CODE_MODIFY_FOLLOW) {
                    val user = it.data as User
                    adapter?.itemChangeState(user)
                }
            }
        }
    }

    private fun loadData() {
        presenter.listFans(id, userFrom, page)
    }


    override fun onFollowSucc(id: String) {
        // Stores the returned id on the selected user, marks the follow in both directions and
        // broadcasts the change, which reaches the row through the subscription in setUpEvent.
        selectUser?.id = id
        selectUser?.isMeFollow = true
        selectUser?.isHimfollowMe = true
        UserEvent.sendModifyFollowEvent(selectUser!!)
    }

    override fun onFollowFail() {
    }

    override fun onUnfollowSucc(id: String) {
        selectUser?.id = id
        selectUser?.isMeFollow = false
        // Unfollowing flips only isMeFollow; isHimfollowMe is set true here as in onFollowSucc.
        selectUser?.isHimfollowMe = true
        UserEvent.sendModifyFollowEvent(selectUser!!)
    }

    override fun onUnfollowFail() {
    }

    // A refresh replaces the whole list, and a page shorter than 20 counts as the last. For
    // example, page 1 returns 20 users, so page becomes 2 and load-more stays on. If page 2 then
    // returns 7, page becomes 3 and load-more is switched off.
    override fun onUpdateSucc(result: List<User>) {
        page++
        list.clear()
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        if (result.size < 20) {
            loadingMore.setHasMore(false)
        } else {
            loadingMore.setHasMore(true)
        }
        loadingMore.setLoading(false)
        refreshLayout.refreshComplete()
        adapter?.notifyDataSetChanged()
    }

    // Appends rather than replaces, with the same 20-item end check.
    override fun onLoadMoreSucc(result: List<User>) {
        page++
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        if (result.size < 20) {
            loadingMore.setHasMore(false)
        } else {
            loadingMore.setHasMore(true)
        }
        loadingMore.setLoading(false)
        adapter?.notifyDataSetChanged()
    }

    // Only the refresh header is closed; list and page keep their earlier values.
    override fun onUpdateFail() {
        refreshLayout.refreshComplete()
    }

    // Load-more stays off after a failure until a later successful refresh turns it back on in
    // onUpdateSucc.
    override fun onLoadmoreFail() {
        loadingMore.setLoading(false)
        loadingMore.setHasMore(false)
        adapter?.notifyDataSetChanged()
    }

    override fun showTips(msg: String) {
    }
}
