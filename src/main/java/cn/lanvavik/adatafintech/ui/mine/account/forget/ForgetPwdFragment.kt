/*
 * Drives the password-reset screen. The phone field is filled from the "phone" argument, and the
 * code button is enabled only when that field holds 11 characters. Tapping the code button asks
 * SMSPresenter for a code while a 60-second countdown locks the button. Tapping done checks the
 * fields, shows a wait dialog and calls ForgetPwdPresenter.resetPwd. The fragment is the view for
 * both presenters, and its single showTips serves both. Because showTips also hides the wait
 * dialog, every failed reset clears the dialog. A successful reset sends the login event, opens
 * the main screen and finishes this activity.
 */
package cn.lanvavik.adatafintech.ui.mine.account.forget

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoMain
import cn.lanvavik.adatafintech.ui.mine.account.SMSPresenter
import cn.lanvavik.adatafintech.util.BundleCompat
import cn.lanvavik.adatafintech.util.UIEvents
import com.joanzapata.iconify.widget.IconTextView
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_forget_pwd.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import rx.Observable
import rx.Subscription

/**
 * Fragment
 */
class ForgetPwdFragment : LiveneeqFragment(), ForgetPwdPresenter.ViewInterface, SMSPresenter.ViewInterface {

    val presenter = ForgetPwdPresenter(this)
    val smsPresenter = SMSPresenter(this)

    override val layoutId = R.layout.fragment_forget_pwd

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        titleText.text = "找回密码"
        accountET.setText(BundleCompat.getString(arguments, "phone", ""))
    }

    private fun setUpEvent() {
        returnButton.onClick { activity.finish() }

        // 手机号满11位才可获取验证码
        UIEvents.text(accountET!!).subscribe {
            // Exactly 11 characters enable the button; 10 or 12 characters disable it.
            codeBtn?.isEnabled = it.length == 11
        }

        codeBtn.onClick {
            if (account.isNotEmpty()) {
                getVerifyCode()
            } else {
                activity.toast(R.string.error_account)
            }
        }

        doneBtn.onClick {
            if (checkParams()) {
                showWaitDialog()
                presenter.resetPwd(account, pwd, code)
            }
        }
    }


    var timeSubscriber: Subscription? = null
    val MAXTIME = 60
    fun getVerifyCode() {
        smsPresenter.requestVerifyCode(account, "forget_pwd")

        // The countdown starts at once, without waiting for the SMS request to answer. If the
        // request fails, onVerifyFail cancels it. take(MAXTIME) ends the stream after 60 ticks,
        // numbered 0 to 59.
        timeSubscriber = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(MAXTIME)
                .onUI()
                .bindLifecycle(this)
                .subscribe {
                    // Tick 0 gives 59 and tick 58 gives 1; each of these shows in the label while
                    // the button stays disabled. The last tick, 59, gives 0, which restores the
                    // button and its plain label.
                    val count = MAXTIME - it - 1
                    if (count > 0) {
                        codeBtn!!.isEnabled = false
                        codeBtn!!.text = getString(R.string.register_request_code) + "(" + count + ")"
                    } else {
                        codeBtn!!.isEnabled = true
                        codeBtn!!.text = getString(R.string.register_request_code)
                        timeSubscriber?.unsubscribe()
                    }
                }
    }

    //=======getter======start========
    val account: String
        get() = accountET.text.toString().trim()

    val code: String
        get() = codeET.text.toString().trim()

    val pwd: String
        get() = pwdET.text.toString().trim()

    val rePwd: String
        get() = repwdET.text.toString().trim()
    //=======getter======end========

    fun checkParams(): Boolean {
        return when {
            TextUtils.isEmpty(account) -> {
                activity.toast(R.string.error_account)
                false
            }
            TextUtils.isEmpty(code) -> {
                activity.toast(R.string.error_code)
                false
            }
            pwd.length < 6 -> {
                activity.toast(R.string.error_pwd)
                false
            }
            TextUtils.isEmpty(rePwd) -> {
                activity.toast(R.string.error_repwd)
                false
            }
            pwd != rePwd -> {
                activity.toast(R.string.error_equal)
                false
            }
            else -> true
        }
    }

    override fun onSuccess() {
        hiddenWaitDialog()
        UserEvent.sendLoginEvent()
        activity.gotoMain()
        activity.finish()
    }

    override fun onFail() {
    }

    override fun onVerifySucc() {
        activity.toast(R.string.succ_sms_code)
    }

    /**
     * Undoes the countdown so a new code can be requested right away.
     */
    override fun onVerifyFail() {
        codeBtn!!.isEnabled = true
        codeBtn!!.text = getString(R.string.register_request_code)
        timeSubscriber?.unsubscribe()
    }

    override fun showTips(msg: String) {
        hiddenWaitDialog()
        activity.toast(msg)
    }
}
