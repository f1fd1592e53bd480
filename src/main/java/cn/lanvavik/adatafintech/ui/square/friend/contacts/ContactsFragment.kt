/*
 * Lists the phone's contacts with an invite button on each row and lets the user invite one by
 * text message. A refresh starts on its own shortly after the view is set up and runs again on
 * each pull: it asks for the contacts permission, has ContactsPresenter upload the contacts, and
 * ends when the presenter calls onSuccess or onFail. The list field is shared by reference with
 * ContactsAdapter, so onSuccess refills it in place before notifying. The SMS text starts as a
 * built-in default and is replaced by the template the presenter returns.
 */
package cn.lanvavik.adatafintech.ui.square.friend.contacts

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.widget.OnItemClickListener
import cn.lanvavik.adatafintech.widget.popup.OperationPopup
import com.tbruyelle.rxpermissions.RxPermissions
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.fragment_friend_contacts.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import rx.functions.Action1

class ContactsFragment : LiveneeqFragment(), ContactsPresenter.ViewInterface {
    override val layoutId: Int = R.layout.fragment_friend_contacts

    var adapter: ContactsAdapter? = null
    /**
     * This is the adapter's backing list, so it must be changed in place rather than replaced.
     */
    val list: MutableList<ContactsVO> = arrayListOf()
    val contactsPresenter = ContactsPresenter(this)

    var smsTemplate: String = "邀请您使用直播新三板移动端"

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // View setup must run first: setUpEvent sets the callback on the adapter created there,
        // and with a null adapter the callback would be skipped.
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        setReturnTitle("发现好友")
        titleText.text = "邀请好友"
        adapter = ContactsAdapter(list)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    private fun setUpEvent() {
        returnButton.onClick {
            activity.finish()
        }

        // Opens a one-item popup and ignores the tapped position, since the only choice is the SMS
        // invite; the invite uses whatever template is current at tap time.
        adapter?.onInviteClick = {
            OperationPopup(view!!.context)
                    .setItems("短信邀请")
                    .setOnItemClickListener(OnItemClickListener { pos ->
                        sendSMS(it.phone, smsTemplate)
                    })
                    .show(this.view!!)
        }

        // Pull-to-refresh is allowed only when the first row is fully visible or the list is
        // empty, so it does not compete with scrolling up.
        refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                loadData()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                return layoutManager.findFirstCompletelyVisibleItemPosition() == 0 || list.isEmpty()
            }
        })

        //自动刷新
        refreshLayout.postDelayed({ refreshLayout.autoRefresh() }, 200)
    }

    private fun loadData() {
        // Contacts are uploaded only after READ_CONTACTS is granted; on denial a toast is shown
        // and the refresh is ended.
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.READ_CONTACTS)
                .subscribe(Action1<Boolean> { aBoolean->
                    if (aBoolean)
                        contactsPresenter.uploadContacts()
                    else {
                        activity.toast("无法获取权限,请到安全中心赋予应用获取通信录信息权限")
                        refreshLayout.refreshComplete()
                    }
                })
    }

    private fun inviteFriend(phone: String) {
        contactsPresenter.inviteFriend(phone)
    }

    internal fun sendSMS(phone: String?, msg: String) {
        // A null or empty number only shows a toast. A valid number is first reported to the
        // presenter, and then the system SMS app opens on an smsto: URI with the message prefilled
        // in sms_body.
        if (phone != null && phone.isNotEmpty()) {
            inviteFriend(phone)
            val uri = Uri.parse("smsto:" + phone)
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            intent.putExtra("sms_body", msg)
            activity.startActivity(intent)
        } else
            activity.toast("手机号码非法")
    }

    override fun onInviteSucc() {

    }

    override fun onInviteFail() {

    }

    override fun onSuccess(result: List<ContactsVO>, smsTemplates: String) {
        // The list is refilled before notifying so the adapter sees the new rows; refreshComplete
        // then stops the spinner started by autoRefresh or a pull.
        list.clear()
        list.addAll(result)
        adapter?.notifyDataSetChanged()
        refreshLayout.refreshComplete()
        // Later SMS invites use this returned text instead of the default.
        smsTemplate = smsTemplates

    }

    override fun onFail() {
        // Only ends the refresh; the previous rows stay on screen.
        refreshLayout.refreshComplete()
    }

    override fun showTips(msg: String) {
        activity.toast(msg)
    }
}
