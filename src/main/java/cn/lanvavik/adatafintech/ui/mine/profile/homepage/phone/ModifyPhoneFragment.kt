/*
 * Screen for changing the account phone number: the user types a new number, requests an SMS code,
 * then submits the number and the code. SMSPresenter sends the code and ModifyPhonePresenter
 * submits the change, and this fragment acts as the view for both. Requesting a code starts a
 * one-second countdown that keeps the code button disabled; onVerifyFail or the last tick ends it.
 * On success the wait dialog is hidden and a dialog is shown that finishes the activity.
 */
package cn.lanvavik.adatafintech.ui.mine.profile.homepage.phone

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.mine.account.SMSPresenter
import cn.lanvavik.adatafintech.util.UIEvents
import kotlinx.android.synthetic.main.fragment_modify_phone.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

class ModifyPhoneFragment : LiveneeqFragment() , ModifyPhonePresenter.ViewInterface , SMSPresenter.ViewInterface {

    override val layoutId: Int = cn.lanvavik.adatafintech.R.layout.fragment_modify_phone

    /**
     * Both presenters are built when the fragment is constructed, each with this fragment as its
     * view.
     */
    val smsPresenter = SMSPresenter(this)
    val presenter = ModifyPhonePresenter(this)
    /**
     * The number of one-second ticks the countdown runs.
     */
    val MAXTIME = 60
    /**
     * Kept so that onVerifyFail and the final tick can cancel the countdown.
     */
    var timeSubscriber: Subscription? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        setReturnTitle("账号信息")
        titleText.text = "修改手机号码"
    }

    private fun setUpEvent() {
        returnButton.onClick {
            activity!!.finish()
        }

        codeBtn.onClick {
            // This check only rejects an empty number; the length rule lives in the text listener
            // below.
            if (account.length > 0) {
                getVerifyCode()
            } else {
                activity!!.toast("请输入新的手机号")
            }
        }

        doneBtn.onClick {
            if (checkParams()) {
                showWaitDialog()
                presenter.modifyPhone(account, smsCode)
            }
        }
        // The code button is enabled only while the trimmed-free raw text is exactly 11 characters
        // long.
        UIEvents.text(accountET!!).subscribe {
            codeBtn?.run {
                isEnabled = it.length == 11
            }
        }
    }


    /**
     * 获取验证码
     */
    fun getVerifyCode() {
        // The code request and the countdown start together; the countdown does not wait for the
        // SMS response.
        smsPresenter.requestVerifyCode(account,"change_phone")
        timeSubscriber = Observable.interval(0, 1, TimeUnit.SECONDS)//每隔一秒运行一次
                .take(MAXTIME)//取前60个
                .onUI()
                .bindLifecycle(this)
                .subscribe {
                    // interval emits 0 to 59 under take(60). At it=0 the count is 59, and at it=58
                    // it is 1, so the button reads down from 59 to 1. At it=59 the count is 0,
                    // which restores the button.
                    val count = MAXTIME - it - 1
                    if (count > 0) {
                        codeBtn.isEnabled = false
                        codeBtn.text = getString(cn.lanvavik.adatafintech.R.string.register_request_code) + "($count)"
                    } else {
                        codeBtn.isEnabled = true
                        codeBtn.text = getString(cn.lanvavik.adatafintech.R.string.register_request_code)
                        timeSubscriber?.unsubscribe()
                    }
                }
    }

    /**
     * The field is read and trimmed on each access, so every call sees the current input.
     */
    val account: String
        get() = accountET.text.toString().trim()

    val smsCode: String
        get() = codeET.text.toString().trim()

    /**
     * The number is checked before the code, and only the first empty field gets a toast. Neither
     * field is checked for length or format here.
     */
    fun checkParams(): Boolean {
        if (TextUtils.isEmpty(account) ) {
            val string = getString(cn.lanvavik.adatafintech.R.string.error_account)
            activity!!.toast(string)
            return false
        } else if (TextUtils.isEmpty(smsCode)) {
            val string = getString(cn.lanvavik.adatafintech.R.string.error_code)
            activity!!.toast(string)
            return false
        }
        return true
    }

    override fun onVerifySucc() {
        activity!!.toast(cn.lanvavik.adatafintech.R.string.succ_sms_code)
    }

    /**
     * The button is restored and the countdown cancelled so the user can ask for a new code right
     * away.
     */
    override fun onVerifyFail() {
        codeBtn.isEnabled = true
        codeBtn.text = getString(cn.lanvavik.adatafintech.R.string.register_request_code)
        timeSubscriber?.unsubscribe()
    }

    override fun onSuccess() {
        hiddenWaitDialog()
        // The new number is broadcast before the dialog, which warns the old number will stop
        // working; closing it in any way ends the activity.
        UserEvent.sendPhoneEvent(account)
        showTipsDialog()
    }

    /**
     * The dialog is built on the first call and kept; later calls only show it again.
     */
    var dialog: AlertDialog? = null
    fun showTipsDialog() {
        if (dialog == null) {
            dialog = AlertDialog.Builder(
                    activity!!)
                    .setMessage("下次登录请使用修改后的号码进行登录，原号码账号将无法进行登陆!")
                    .setPositiveButton("知道了", {
                        _, _ ->
                        activity!!.finish()
                    }).setOnCancelListener ({
                        activity!!.finish()
                    }).show()

        } else {
            dialog?.show()
        }
    }

    /**
     * Only the wait dialog is closed here; the presenter sends the failure message separately
     * through showTips.
     */
    override fun onFail() {
        hiddenWaitDialog()
    }

    override fun showTips(msg: String) {
        activity!!.toast(msg)
    }
}
