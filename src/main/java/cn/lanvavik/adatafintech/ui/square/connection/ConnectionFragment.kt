/*
 * Shows the second-degree connections list. A pull-to-refresh, started automatically once, asks
 * ConnectionPresenter for data, and onSucc replaces the shared list in place. Follow and unfollow
 * taps store the tapped user in selectedUser before calling the presenter. The success callbacks
 * update that user and broadcast a UserEvent, which this fragment's own bus subscription passes to
 * the adapter for redrawing.
 */
package cn.lanvavik.adatafintech.ui.square.connection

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
import cn.lanvavik.adatafintech.widget.refresh.SimpleRefreshLayout

import com.joanzapata.iconify.widget.IconTextView

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * 二度人脉 Fragment
 */

class ConnectionFragment : LiveneeqFragment(), ConnectionPresenter.ViewInterface {

    //数据适配器
    var adapter: ConnectionAdapter? = null
    //二度人脉集合
    val list: MutableList<User> = arrayListOf()

    //标题
    val title = "二度人脉"
    /**
     * The presenter reports back through the ViewInterface callbacks below.
     */
    val presenter = ConnectionPresenter(this)
    /**
     * Holds the user whose follow request is pending, because the success callbacks receive only
     * an id. A second tap before a reply overwrites it.
     */
    var selectedUser: User? = null

    override val layoutId = R.layout.fragment_connection

    /**
     * setUpView must run first, because setUpEvent attaches the click handler to the adapter
     * created there. If the adapter is still null, the handler is skipped silently.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        setReturnTitle("广场")
        //设置标题
        view.findViewById<IconTextView>(R.id.titleText).text = title
        // The adapter gets the same list instance, so onSucc only needs to change its contents and
        // notify.
        adapter = ConnectionAdapter(list)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        view.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                loadData()
            }

            // A pull starts a refresh only when the first row is fully visible, meaning the list
            // is scrolled to the top.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                val layoutManager = view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
                return layoutManager.findFirstCompletelyVisibleItemPosition() == 0
            }
        })
        //延时自动刷新
        view.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).postDelayed({
            view.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }, 200)
    }

    private fun setUpEvent() {
        view.findViewById<IconTextView>(R.id.returnButton).onClick {
            activity.finish()
        }
        //列表点击事件
        adapter?.apply {
            onItemClick = { type, user ->
                if (type == ConnectionAdapter.ClickType.TYPE_USERINFO) {
                    //进入个人首页
                    gotoHomepage(activity, title, user.id, user.userFrom)
                } else if (type == ConnectionAdapter.ClickType.TYPE_FOLLOW) {
                    selectedUser = user
                    presenter.followPerson(user.id, user.userFrom)
                } else if (type == ConnectionAdapter.ClickType.TYPE_UNFOLLOW) {
                    selectedUser = user
                    presenter.unfollowPerson(user.id, user.userFrom)
                }
            }
        }
        // This handler also receives the events sent by onFollowSucc and onUnFollowSucc in this
        // fragment.
        bus {
            subscribe(UserEvent::class.java) {
                if (it.code == UserEvent.EventCode.CODE_MODIFY_FOLLOW) {
                    // For this event code, data is cast to User and is expected to be one.
                    val eventUser = it.data as User
                    adapter?.itemChangeState(eventUser)
                }
            }
        }
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        presenter.listConnection()
    }

    /**
     * 获取二度人脉列表成功
     */
    override fun onSucc(result: List<User>) {
        // The list is cleared and refilled in place rather than replaced, so the adapter's
        // reference stays valid.
        list.clear()
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        // Both success and failure end the refresh header, so the next pull can start a new load.
        view.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    /**
     * 获取二度人脉列表失败
     */
    override fun onFail() {
        view.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    /**
     * selectedUser is the same object as the adapter's list entry, so setting id and isMeFollow
     * changes that row directly. The event then makes itemChangeState find it by the new id and
     * redraw.
     */
    override fun onFollowSucc(id: String) {
        selectedUser?.id = id
        selectedUser?.isMeFollow = true
        UserEvent.sendModifyFollowEvent(selectedUser!!)
    }

    /**
     * On failure nothing changes, and the row keeps its earlier button state.
     */
    override fun onFollowFail() {
    }

    override fun onUnFollowSucc(id: String) {
        selectedUser?.id = id
        selectedUser?.isMeFollow = false
        UserEvent.sendModifyFollowEvent(selectedUser!!)
    }

    override fun onUnfollowFail() {
    }

    /**
     * The presenter's messages are shown as a toast.
     */
    override fun showTips(msg: String) {
        activity.toast(msg)
    }
}
