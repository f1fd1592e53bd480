/*
 * Shows contacts-matched users in two lists inside a pull-to-refresh RecyclerView, loaded through
 * FriendPresenter. A refresh asks for contact permission, has the presenter upload contacts, then
 * on upload success fetches the lists; every path out of a refresh ends in refreshComplete. Follow
 * or unfollow taps go through the presenter, and its success callbacks flip isMeFollow on the
 * matching user and send a UserEvent. This fragment's own bus subscription receives that event and
 * passes the user to the adapter, so row state changes through the bus round trip.
 */
package cn.lanvavik.adatafintech.ui.square.friend

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.bus
import cn.nekocode.kotgo.component.rx.onUI
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoContacts
import cn.lanvavik.adatafintech.ui.gotoHomepage

import com.tbruyelle.rxpermissions.RxPermissions

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.fragment_friend.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import rx.functions.Action1

class FriendFragment : LiveneeqFragment(), FriendPresenter.ViewInterface {

    override val layoutId = R.layout.fragment_friend

    /**
     * The adapter gets these two instances at setup, and onSucc clears and refills the same
     * objects before notifying it.
     */
    val bothList = arrayListOf<User>()

    val singleList = arrayListOf<User>()

    val presenter: FriendPresenter = FriendPresenter(this)

    /**
     * Used as the header text and also passed to gotoHomepage.
     */
    val title = "发现好友"

    var adapter:FriendAdapter ?= null

    /**
     * Set on each follow or unfollow tap, and used as the fallback in the success callbacks when
     * the reply's id matches no user in either list.
     */
    var selectedUser:User ?= null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        setReturnTitle("广场")
        titleText.text = title
        // Must run before setUpEvent, which attaches callbacks through adapter?. and would skip
        // them if adapter were still null.
        adapter = FriendAdapter(bothList, singleList)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)

        refreshLayout.ptrHandler = object : PtrHandler{
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                uploadContacts()
            }

            // Allows a pull only when item 0 is completely visible, i.e. the list is at its top;
            // findFirstCompletelyVisibleItemPosition gives -1 when no item is fully visible, such
            // as on an empty list, which blocks the pull.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                val lm = recyclerView.layoutManager as LinearLayoutManager
                return lm.findFirstCompletelyVisibleItemPosition() == 0
            }
        }

        // Starts the first load automatically 200 ms after setup, through the same onRefreshBegin
        // path as a manual pull.
        refreshLayout.postDelayed(object : Runnable {
            override fun run() {
                refreshLayout.autoRefresh()
            }
        },200)
    }

    private fun setUpEvent() {
        returnButton.onClick {
            activity.finish()
        }

        adapter?.onGotoInvite = {
            gotoContacts(activity)
        }

        adapter?.onItemClick = { type, user ->
            if(type == FriendAdapter.ClickType.TYPE_USERINFO){
                gotoHomepage(activity,title,user.id,user.userFrom)
            }else if(type == FriendAdapter.ClickType.TYPE_FOLLOW){
                selectedUser = user
                presenter.followPerson(user.id,user.userFrom)
            }else if(type == FriendAdapter.ClickType.TYPE_UNFOLLOW){
                selectedUser = user
                presenter.unfollowPerson(user.id,user.userFrom)
            }
        }

        // Also receives follow changes sent by other senders of CODE_MODIFY_FOLLOW, so matching
        // rows update here too.
        bus(this){
            subscribe(UserEvent::class.java){
                if(it.code == UserEvent.EventCode.CODE_MODIFY_FOLLOW){
                    val eventUser = it.data as User
                    adapter?.itemChangeState(eventUser)
                }
            }
        }
    }

    private fun uploadContacts() {
        // The permission result arrives on the UI thread and is bound to this fragment's
        // lifecycle; granted leads to presenter.uploadContacts, then onUploadSucc, then loadData.
        RxPermissions.getInstance(activity)
            .request(Manifest.permission.READ_CONTACTS)
            .onUI().bindLifecycle(this@FriendFragment).subscribe ( object : Action1<Boolean>{
                override fun call(t: Boolean) {
                    if(t){
                        presenter.uploadContacts()
                    }else{
                        toast("无法获取权限,请到安全中心赋予应用获取通信录信息权限")
                        // Without this the refresh header would stay spinning, since no presenter
                        // call is made on denial.
                        refreshLayout.refreshComplete()
                    }
                }

            })
    }

    private fun loadData() {
        presenter.listWillFriend()
    }

    override fun onUploadSucc() {
        loadData()
    }

    override fun onUploadFail() {
        refreshLayout.refreshComplete()
    }

    override fun onSucc(bList: List<User>, sList: List<User>) {
        bothList.clear()
        bothList.addAll(bList)

        singleList.clear()
        singleList.addAll(sList)

        adapter?.notifyDataSetChanged()

        refreshLayout.refreshComplete()
    }

    override fun onFail() {
        refreshLayout.refreshComplete()
    }

    override fun onFollowSucc(id: String) {
        // The id returned by the presenter is the same id it was called with; the reply is for
        // the row with this id, which need not be the one tapped last.
        selectedUser = (bothList + singleList).find { it.id == id } ?: selectedUser
        // For a user found in the lists this is a no-op; for the fallback it overwrites the tapped
        // user's id with the reply's id.
        selectedUser?.id = id
        selectedUser?.isMeFollow = true
        UserEvent.sendModifyFollowEvent(selectedUser!!)
    }

    override fun onFollowFail() {

    }

    /**
     * Mirrors onFollowSucc, with isMeFollow set to false before the event is sent.
     */
    override fun onUnFollowSucc(id: String) {
        selectedUser = (bothList + singleList).find { it.id == id } ?: selectedUser
        selectedUser?.id = id
        selectedUser?.isMeFollow = false
        UserEvent.sendModifyFollowEvent(selectedUser!!)
    }

    override fun onUnfollowFail() {

    }

    override fun showTips(msg: String) {
        activity.toast(msg)
    }

}
