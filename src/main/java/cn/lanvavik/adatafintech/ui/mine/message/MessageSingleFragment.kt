/*
 * Runs a one-to-one chat screen. It reads the other party from the fragment arguments and checks
 * for a logged-in user, then sets up the list, the input box and the menus before asking the
 * presenter for page 1. The presenter answers through the view-interface methods, which fill the
 * adapter's list and reset the input. The list is laid out in reverse, so index 0 is the newest
 * message and older pages are appended after it. The shared `page` field is raised by the header
 * loader and reset by sends or set by pageChanged.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.dto.message.IMBody
import cn.lanvavik.adatafintech.data.dto.message.Message
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.ui.push.PushNotification
import cn.lanvavik.adatafintech.ui.push.UnreadMessages
import cn.lanvavik.adatafintech.util.ContactsSelectorHelper
import cn.lanvavik.adatafintech.util.HeaderLoadingMore
import cn.lanvavik.adatafintech.util.ImageSelectorHelper
import cn.lanvavik.adatafintech.util.log
import cn.lanvavik.adatafintech.widget.keyboard.KeyboardState
import cn.lanvavik.adatafintech.widget.keyboard.addKeyboardStateChange
import cn.lanvavik.adatafintech.widget.keyboard.hideSoftInput
import cn.lanvavik.adatafintech.widget.keyboard.isShowSoftInput

import com.joanzapata.iconify.widget.IconTextView

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_message_single.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.onFocusChange
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.toast

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Fragment: 消息会话
 */
class MessageSingleFragment : LiveneeqFragment(), MessageSinglePresenter.ViewInterface {
    companion object {
        /**
         * Argument key under which the caller passes the other party as a serializable IMUser;
         * onViewCreated reads it back.
         */
        val EXTRA_USERS = "EXTRA_USERS"
    }

    override val layoutId: Int = R.layout.fragment_message_single

    /**
     * The presenter's subscriptions start in onViewCreated through bindSubscribe and end in
     * onDestroy through unbindSubscribe.
     */
    private val presenter = MessageSinglePresenter(this)

    var adapter: MessageSingleAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    var headerLoadingMore: HeaderLoadingMore? = null

    private var otherUser: IMUser? = null
    private var loginUser: IMUser? = null

    /**
     * Last page requested. It starts at 1, goes up by one for each header load and returns to 1
     * after any send.
     */
    var page: Int = 1
    /**
     * Set to the newest message's fromId whenever a refresh returns a non-empty list.
     */
    var fromId = ""

    private var mImageSelector: ImageSelectorHelper? = null
    private var mContactsSelector: ContactsSelectorHelper? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The nullable cast gives null when the argument is absent, which leads to the early
        // finish below.
        otherUser = arguments?.getSerializable(EXTRA_USERS) as IMUser?
        if (otherUser == null) {
            // Both early exits skip all setup. The later `!!` uses of otherUser and loginUser
            // depend on reaching the else branches.
            activity.finish()
            activity.toast("不存在的用户")
        } else {
            loginUser = presenter.getLoginUsers()
            if (loginUser == null) {
                activity.finish()
                activity.toast("登陆已失效，请重新登陆")
            } else {
                mImageSelector = ImageSelectorHelper(this)
                mContactsSelector = ContactsSelectorHelper(this)

                // Views and the adapter are built before the presenter is bound. Its callbacks
                // dereference adapter with `!!`.
                setUpView()
                setUpEvent()

                presenter.bindSubscribe()
                presenter.loadMessages(page)
            }
        }
    }

    private fun setUpView() {
        setReturnTitle("消息")
        titleText.text = otherUser!!.name

        layoutManager = LinearLayoutManager(activity)
        // 倒序布局，最新的消息位于位置 0
        layoutManager?.setReverseLayout(true)
        rvDatas.layoutManager = layoutManager

        val listener = object : MessageSingleAdapter.ItemListener {
            override fun onClickAuthPassed(usersId: String, messageId: String, authId: String) {
                presenter.authPassed(usersId, messageId, authId)
            }
            override fun onClickAuthUnpassed(usersId: String, messageId: String, authId: String) {
                presenter.authUnpassed(usersId, messageId, authId)
            }
            override fun onClickCard(usersId: String, userType: String) {
                activity.gotoHomepage("聊天",usersId, userType)
            }
        }

        // The adapter gets both users along with the listener that routes auth buttons and card
        // taps back to the presenter and homepage.
        adapter = MessageSingleAdapter(listener, loginUser!!, otherUser!!)
        rvDatas.adapter = adapter

        // Runs when the header loader fires. After page 1 the first trigger asks for page 2, and
        // its messages arrive in loadMoreMessages.
        headerLoadingMore = HeaderLoadingMore(rvDatas) {
            page += 1
            presenter.loadMessages(page)
        }
    }

    private fun setUpEvent() {
        returnButton.onClick {
            activity.finish()
        }

        // 对方 id 为空或为 "0" 时不显示主页入口
        if (otherUser!!.id.isNotEmpty() && otherUser!!.id != "0") {
            actionBtn.visibility = View.VISIBLE
            actionBtn.onClick {
                activity.gotoHomepage("聊天",otherUser!!.id, otherUser!!.userFrom)
            }
        } else {
            actionBtn.visibility = View.GONE
        }

        btnSend.onClick {
            val content = etInput.text.toString()
            if (content.isEmpty()) {
                activity.toast("消息内容不能为空")
            } else {
                // Input is disabled while the text is sent. onSendTextCallback enables it again
                // whether the send succeeded or failed.
                etInput.isEnabled = false
                presenter.sendMessageByText(content)
            }
        }

        btnMenuPhoto.onClick {
            mImageSelector?.setCallback(object : ImageSelectorHelper.Callback {
                override fun onSuccess(file: File) {
                    log(file)
                    presenter.sendMessageByImage(file)
                }

                override fun onError() {
                    activity.toast("获取图片失败")
                }
            })
            // The callback is set before the picker starts because the file comes back later
            // through onActivityResult.
            mImageSelector?.switchMode(it!!)
        }

        btnMenuCard.onClick {
            mContactsSelector?.setCallback(object : ContactsSelectorHelper.Callback {
                override fun onSuccess(user: User) {
                    presenter.sendMessageByCard(user)
                }

                override fun onError() {
                    activity.toast("获取名片失败")
                }
            })
            mContactsSelector?.selectContacts()
        }

        // The panel's tag records whether the more panel should open once the keyboard closes.
        // False means it should not.
        layoutMore.setTag(false)
        btnMore.onClick {
            // If the keyboard is up, it is hidden, and the keyboard-hide branch below shows the
            // panel because the tag is now true. Otherwise the panel appears at once.
            layoutMore.setTag(true)
            if (etInput.isShowSoftInput()) {
                etInput.hideSoftInput()
            } else {
                layoutMore.visibility = View.VISIBLE
            }
        }

        // Focusing or tapping the input hides the panel and clears the flag, so closing the
        // keyboard later does not reopen it.
        etInput.onFocusChange { _, focus ->
            if (focus) {
                layoutMore.visibility = View.GONE
                layoutMore.setTag(false)
            }
        }

        etInput.onClick {
            layoutMore.visibility = View.GONE
            layoutMore.setTag(false)
        }

        etInput.addKeyboardStateChange {
            if (it == KeyboardState.SHOW) {
                // 软键盘弹出时收起更多菜单
                layoutMore.visibility = View.GONE
                layoutMore.setTag(false)
                // Position 0 is the newest message in the reversed layout. The size check avoids
                // scrolling an empty list.
                if (adapter!!.list.size > 0) {
                    rvDatas.scrollToPosition(0)
                }
            } else {
                if (layoutMore.tag == true) {
                    // The panel becomes visible 100 ms after the keyboard reports hidden, on the
                    // main thread, and only while the flag is still true.
                    Observable.just(0)
                            .delay(100, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                layoutMore.visibility = View.VISIBLE
                            }
                }
            }
        }

        // A touch-down is consumed here to close the panel and the keyboard. Later events of the
        // same gesture go to the layout's own onTouchEvent.
        llChat.onTouch { _, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    hideMoreLayout()
                    hideKeyBoard()
                    true
                }
                else -> llChat.onTouchEvent(event)
            }
        }

        // Same handling for the list. Its own handler sees only the events after ACTION_DOWN.
        rvDatas.onTouch { _, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    hideMoreLayout()
                    hideKeyBoard()
                    true
                }
                else -> rvDatas.onTouchEvent(event)
            }
        }
    }

    /**
     * The adapter updates the message with this id only when the presenter reports success. A
     * failure just shows a retry toast.
     */
    override fun onAuthPassed(messageId: String, success: Boolean) {
        if (success) {
            activity.toast("已通过")
            adapter?.authPassed(messageId)
        } else {
            activity.toast("操作失败，请重试")
        }
    }

    override fun onAuthUnpassed(messageId: String, success: Boolean) {
        if (success) {
            activity.toast("已拒绝")
            adapter?.authUnpassed(messageId)
        } else {
            activity.toast("操作失败，请重试")
        }
    }

    /**
     * The presenter obtains the chat partner through this method.
     */
    override fun getOtherUsers(): IMUser? {
        return otherUser
    }

    /**
     * Every result is forwarded to both helpers. The fragment does not check the request code
     * itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mImageSelector?.onActivityResult(requestCode, resultCode, data)
        mContactsSelector?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only the image helper takes part in saving state. The contacts helper does not.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        mImageSelector?.onSaveInstanceState(outState)
    }

    /**
     * Restores what onSaveInstanceState stored in the image helper.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        mImageSelector?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mImageSelector?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Replaces the whole list, then stops the loading indicator and re-enables loading more.
     * enableLoadMore can switch loading more off again later.
     */
    override fun refreshMessages(messages: List<Message<IMBody>>) {
        adapter!!.list.clear()
        adapter!!.list.addAll(messages)
        adapter!!.notifyDataSetChanged()
        if (adapter!!.list.size > 0) {
            // 记录会话来源 id，供 cancelNotification 清除未读标识
            fromId = adapter!!.list[0].fromId
            rvDatas.scrollToPosition(0)
        }
        headerLoadingMore?.setLoading(false)
        headerLoadingMore?.setHasMore(true)
    }

    /**
     * Older messages go at the end of the list, which shows at the top in the reversed layout.
     * hasMore is left to enableLoadMore.
     */
    override fun loadMoreMessages(messages: List<Message<IMBody>>) {
        adapter!!.list.addAll(messages)
        adapter!!.notifyDataSetChanged()
        headerLoadingMore?.setLoading(false)
    }

    override fun enableLoadMore(enable: Boolean) {
        headerLoadingMore?.setHasMore(enable)
    }

    /**
     * page goes back to 1 in both outcomes. On success the input is cleared. On failure the text
     * stays and the field shows an error.
     */
    override fun onSendTextCallback(success: Boolean) {
        page = 1
        etInput.isEnabled = true
        if (success) {
            etInput.setText("")
        } else {
            etInput.error = "发送失败，请重试"
        }
    }

    /**
     * Callback for image and card sends, which do not touch the input box. A successful send
     * scrolls to the newest message when the list is non-empty.
     */
    override fun onSendMessageCallback(success: Boolean) {
        page = 1
        if (success) {
            activity.toast("发送成功")
            if (adapter!!.list.size > 0) {
                rvDatas.scrollToPosition(0)
            }
        } else {
            activity.toast("发送失败")
        }
    }

    // 取消通知并清除该会话的未读标识
    override fun cancelNotification() {
        PushNotification.cancel(activity)
        UnreadMessages.remove(otherUser!!.id)
    }

    /**
     * Lets the presenter overwrite the page counter directly.
     */
    override fun pageChanged(page: Int) {
        this.page = page
    }

    /**
     * Shows the presenter's message, then scrolls back to the newest item.
     */
    override fun onError(message: String, throwable: Throwable) {
        activity.toast(message)
        rvDatas.scrollToPosition(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unbindSubscribe()
    }

    /**
     * Leaves the tag untouched. If it is still true, the keyboard-hide handler can show the panel
     * again.
     */
    fun hideMoreLayout() {
        if (layoutMore.visibility == View.VISIBLE) {
            layoutMore.visibility = View.GONE
        }
    }

    fun hideKeyBoard() {
        if (etInput.isShowSoftInput()) {
            etInput.hideSoftInput()
        }
    }

    /**
     * Returns true only for VISIBLE. GONE and INVISIBLE both give false.
     */
    fun isMoreLayoutVisible(): Boolean {
        return layoutMore.visibility == View.VISIBLE
    }
}
