/*
 * Shows a paged list of users followed by the account in the "id" argument, with pull-to-refresh,
 * load-more and follow/unfollow buttons. A pull or the delayed auto-refresh sets page to 1 and
 * asks FollowPresenter for data. The presenter answers through the ViewInterface callbacks, which
 * replace or append to the shared list, advance page and tell LoadingMore whether more may exist.
 * Taps store the user in selectUser so the success callbacks can update it and send a UserEvent.
 * The bus subscription then adds or removes rows when the list is the user's own (isSelf), or else
 * only changes a row's follow state.
 */
package cn.lanvavik.adatafintech.ui.mine.relation.follow

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.mine.relation.FollowPresenter
import cn.lanvavik.adatafintech.util.BundleCompat
import cn.lanvavik.adatafintech.util.LoadingMore

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.fragment_follow.*

import org.jetbrains.anko.toast

class FollowFragment : LiveneeqFragment(), FollowPresenter.ViewInterface {

    override val layoutId: Int = R.layout.fragment_follow

    val presenter = FollowPresenter(this)
    val list: MutableList<User> = arrayListOf<User>()
    lateinit var loadingMore : LoadingMore
    /**
     * Next page to request: reset to 1 on refresh and raised by one after each successful load.
     */
    var page = 1
    var id : String = ""

    var userFrom = "User"

    var adapter : FollowAdapter? = null
    var selectUser : User? = null
    var isSelf : Boolean = false

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        id = BundleCompat.getString(arguments,"id","")
        userFrom = BundleCompat.getString(arguments,"userFrom","")
        // isSelf is fixed once here and passed to the adapter, so it decides for the whole
        // fragment whether events add and remove rows or only change their state.
        if(presenter.isMySelf(id)){
            isSelf = true
        }
        adapter = FollowAdapter(list,isSelf)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                page = 1
                loadData()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Pull-to-refresh is only allowed when the first row is fully visible, or there is
                // no row, so scrolling up inside the list is not taken as a pull.
                return layoutManager.findFirstCompletelyVisibleItemPosition() == 0 || list.isEmpty()
            }

        })
        loadingMore = LoadingMore(recyclerView) { loadData() }
        // Starts the first load without a manual pull, because autoRefresh ends up in
        // onRefreshBegin with page set to 1.
        refreshLayout.postDelayed({ refreshLayout.autoRefresh() }, 200)
    }

    private fun setUpEvent() {
        adapter?.setOnFollowItemClick { it ->
            selectUser = it
            presenter.followPerson(it.id, it.userFrom)
        }
        adapter?.setOnRemoveItemClick { it ->
            selectUser = it
            presenter.unfollowPerson(it.id, it.userFrom)
        }
        adapter?.setOnItemClick{it->
            activity.gotoHomepage("关注",it.id, it.userFrom)
        }

        // Keep the list in sync when a follow state changes elsewhere
        bus(this) {
            subscribe(UserEvent::class.java) { it ->
                if (it.code == UserEvent.EventCode.CODE_MODIFY_FOLLOW) {
                    val eventUser = it.data as User
                    // A newly followed user is added only to one's own list, and an unfollowed one
                    // is removed from it, while on another account's list the row stays and only
                    // its state changes.
                    if (eventUser.isMeFollow) {
                        if (isSelf) {
                            list.add(eventUser)
                            adapter?.notifyDataSetChanged()
                        } else {
                            adapter?.itemChangeState(eventUser)
                        }

                    } else {
                        if (isSelf) {
                            adapter?.itemRemove(eventUser)
                        } else {
                            adapter?.itemChangeState(eventUser)
                        }

                    }
                }
            }
        }
    }

    private fun loadData() {
        presenter.listFollow(id,userFrom,page)
    }


    override fun onFollowSucc(id : String) {
        // The id from the reply replaces the user's id before the event is sent. The list itself
        // is not changed here but by the UserEvent subscriber.
        selectUser?.id = id
        selectUser?.isMeFollow = true
        UserEvent.sendModifyFollowEvent(selectUser!!)
    }

    override fun onFollowFail() {
    }

    override fun onUnfollowSucc(id : String) {
        selectUser?.id = id
        selectUser?.isMeFollow = false
        UserEvent.sendModifyFollowEvent(selectUser!!)
    }

    override fun onUnfollowFail() {
    }

    override fun onUpdateSucc(result: List<User>) {
        // After a first-page refresh, page goes from 1 to 2, so the next load-more asks for page
        // 2.
        page++
        list.clear()
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        // A page holds up to 20 users, so 13 results mean the end of the list and 20 mean another
        // page may exist.
        if (result.size < 20) {
            loadingMore.setHasMore(false)
        } else {
            loadingMore.setHasMore(true)
        }
        loadingMore.setLoading(false)
        refreshLayout.refreshComplete()
        adapter?.notifyDataSetChanged()
    }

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

    /**
     * Only the refresh spinner stops, and page stays unchanged, so the next pull asks for the same
     * page again.
     */
    override fun onUpdateFail() {
        refreshLayout.refreshComplete()
    }

    override fun onLoadMoreFail() {
        // After a failed load-more, no further pages are requested until a refresh succeeds and
        // sets hasMore again.
        loadingMore.setHasMore(false)
        loadingMore.setLoading(false)
        adapter?.notifyDataSetChanged()
    }

    override fun showTips(msg: String) {
        activity.toast(msg)
    }

}
