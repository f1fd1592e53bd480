/*
 * Shows a paged, pull-to-refresh list of investor users whose rows can open a homepage or follow
 * or unfollow that user through InvestorAllPresenter. The page counter decides the route: a
 * refresh resets it to 1, the presenter answers page 1 with onUpdate, which replaces the list, and
 * any other page with onLoadMore, which appends, and each success advances it. Follow results
 * reach the row indirectly: the success callback flags the user and posts a UserEvent, and the bus
 * subscription from setUpEvent updates the adapter. setUpView must run first, because setUpEvent
 * attaches its click handler to the adapter that setUpView creates.
 */
package cn.lanvavik.adatafintech.ui.square.investor.all

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.square.investor.InvestorAdapter
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.widget.refresh.SimpleRefreshLayout
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import org.jetbrains.anko.toast

class InvestorAllFragment : LiveneeqFragment(), InvestorAllPresenter.ViewInterface {

    val list: MutableList<User> = arrayListOf()
    var adapter: InvestorAdapter? = null
    val presenter = InvestorAllPresenter(this)
    lateinit var loadingMore: LoadingMore
    /**
     * Next page to request; only the success callbacks advance it, so a failed load asks for the
     * same page again.
     */
    var page = 1
    val title = "找投资人"
    /**
     * User from the last follow or unfollow tap; the success callbacks fall back to it when the
     * reply id is not in the list.
     */
    var selectUser: User? = null

    override val layoutId = R.layout.fragment_find_investor_all

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        adapter = InvestorAdapter(list)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)

        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                page = 1
                loadData()
            }

            // Pulling is allowed only while the first row is fully visible, so a pull in the
            // middle of the list scrolls instead of refreshing.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return (view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
            }
        })
        // Scroll-end loads send whatever page holds, for example 2 after the first refresh, so
        // their results reach onLoadMore.
        loadingMore = LoadingMore(view!!.findViewById<RecyclerView>(R.id.recyclerView)) {
            loadData()
        }

        // The first load is started by triggering the refresh header after 200 ms, which runs
        // onRefreshBegin and so requests page 1.
        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).postDelayed({
            view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }, 200)
    }

    private fun setUpEvent() {
        // Follow and unfollow store the tapped user before calling the presenter; the list itself
        // is not changed until a success arrives.
        adapter?.setOnItemClick { type, user ->
            if (type == InvestorAdapter.ClickType.CLICK_USERINFO) {
                gotoHomepage(activity, title, user.id, user.userFrom)
                return@setOnItemClick
            } else if (type == InvestorAdapter.ClickType.CLICK_FOLLOW) {
                selectUser = user
                presenter.followPerson(user.id, user.userFrom)
                return@setOnItemClick
            } else if (type == InvestorAdapter.ClickType.CLICK_UNFOLLOW) {
                selectUser = user
                presenter.unfollowPerson(user.id, user.userFrom)
            }
        }
        // This also receives the events that this fragment posts on follow success, so every row
        // update goes through this subscription.
        bus(this) {
            subscribe(UserEvent::class.java) {
                if (it.code == UserEvent.EventCode.CODE_MODIFY_FOLLOW) {
                    adapter?.itemChangeState(it.data as User)
                }
            }
        }
    }

    private fun loadData() {
        presenter.listInvestor(page)
    }

    override fun onUpdate(result: List<User>) {
        page++
        list.clear()
        list.addAll(result)
        adapter?.notifyDataSetChanged()

        // A page with fewer than 20 items is the last one
        if (result.size < 20)
            loadingMore.setHasMore(false)
        else
            loadingMore.setHasMore(true)
        loadingMore.setLoading(false)
        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Only closes the refresh header; the old rows, page and load-more state stay as they were.
     */
    override fun onUpdateFail() {
        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    override fun onLoadMore(result: List<User>) {
        page++
        list.addAll(result)
        adapter?.notifyDataSetChanged()

        // Example: a first page of 20 users sets page to 2 and keeps load-more on; a second page
        // of 7 appends, sets page to 3 and turns it off.
        if (result.size < 20)
            loadingMore.setHasMore(false)
        else
            loadingMore.setHasMore(true)
        loadingMore.setLoading(false)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Load-more stays off after a failure until a successful refresh sets it again in onUpdate.
     */
    override fun onLoadMoreFail() {
        loadingMore.setLoading(false)
        loadingMore.setHasMore(false)
        adapter?.notifyDataSetChanged()
    }

    override fun onFollowSucc(id: String) {
        // The reply is for the row with this id, which need not be the one tapped last.
        selectUser = list.find { it.id == id } ?: selectUser
        // Flags the shared User object itself; the event then carries it to the bus subscriber,
        // which passes it to itemChangeState.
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

    override fun showTips(msg: String) {
        activity.toast(msg)
    }
}
