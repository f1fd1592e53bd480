/*
 * Drives the phone registration form. It validates the account, password and SMS code, asks
 * SMSPresenter for a code and RegisterPresenter to register, and updates the UI from both
 * presenters' callbacks. Requesting a code starts a 60-second countdown on the code button, held
 * in timeSubscriber so that either the countdown or a failed verification can stop it. Submitting
 * shows a wait dialog that showTips hides again. A successful registration sends a login event,
 * opens first-time profile setup and closes the activity.
 */
package cn.lanvavik.adatafintech.ui.mine.account.register

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View

import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoProfileSetFirst
import cn.lanvavik.adatafintech.ui.gotoProtocol
import cn.lanvavik.adatafintech.ui.mine.account.SMSPresenter
import cn.lanvavik.adatafintech.util.UIEvents

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_register.*

import org.jetbrains.anko.enabled
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import rx.Observable
import rx.Subscription

class RegisterFragment : LiveneeqFragment(), RegisterPresenter.ViewInterface, SMSPresenter.ViewInterface {
    override val layoutId = R.layout.fragment_register

    /**
     * Current countdown subscription, null until a code is first requested.
     */
    var timeSubscriber: Subscription? = null
    /**
     * Countdown length in seconds, and also the number of ticks taken.
     */
    val MAXTIME = 60

    val presenter = RegisterPresenter(this)
    val smsPresenter = SMSPresenter(this)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpEvent()
    }

    private fun setUpEvent() {
        doneBtn.onClick {
            // Nothing is sent and no dialog is shown unless every field passes checkParams.
            if (checkParams()) {
                showWaitDialog()
                presenter.register(getAccount(), getPwd(), getSmsCode())
            }
        }

        codeBtn.onClick {
            if (!TextUtils.isEmpty(getAccount())) {
                getVerifyCode()
            } else {
                activity.toast(getString(R.string.error_account))
            }
        }

        pwdBtn.onClick {
            // The selected state doubles as the show-password flag: selected shows plain text,
            // unselected masks it.
            pwdBtn.isSelected = !pwdBtn.isSelected
            if (pwdBtn.isSelected) {
                pwdET.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                pwdET.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }

        protocolBtn.onClick {
            gotoProtocol(activity)
        }

        // Enables the code button only while the account field holds exactly 11 characters.
        UIEvents.text(accountET!!).subscribe {
            codeBtn?.enabled = it.length == 11
        }
    }

    fun getVerifyCode() {
        smsPresenter.requestVerifyCode(getAccount(), "register")
        // Ticks 0 to 59 arrive once a second, starting immediately. Tick 0 gives count 59, and
        // tick 59 gives count 0, which restores the button and unsubscribes.
        timeSubscriber = Observable.interval(0, 1, TimeUnit.SECONDS).take(MAXTIME)
                .onUI()
                .bindLifecycle(this)
                .subscribe { tick ->
                    val count = MAXTIME - tick - 1
                    if (count > 0) {
                        codeBtn.enabled = false
                        codeBtn.text = getString(R.string.register_request_code) + "(" + count + ")"
                    } else {
                        codeBtn.enabled = true
                        codeBtn.text = getString(R.string.register_request_code)
                        timeSubscriber?.unsubscribe()
                    }
                }
    }

    fun getAccount(): String {
        return accountET.text.toString().trim()
    }

    fun getPwd(): String {
        return pwdET.text.toString().trim()
    }

    fun getSmsCode(): String {
        return codeET.text.toString().trim()
    }

    /**
     * Checks the account, then the password, then the SMS code, and toasts only the first failure.
     * The password must be at least 6 characters after trimming, so " 12345 " fails.
     */
    fun checkParams(): Boolean {
        if (TextUtils.isEmpty(getAccount())) {
            activity.toast(R.string.error_account)
            return false
        } else if (getPwd().length < 6) {
            activity.toast(R.string.error_pwd)
            return false
        } else if (TextUtils.isEmpty(getSmsCode())) {
            activity.toast(R.string.error_code)
            return false
        }
        return true
    }

    override fun onVerifySucc() {
        activity.toast(R.string.succ_sms_code)
    }

    /**
     * Stops the countdown early so the user can request another code right away.
     */
    override fun onVerifyFail() {
        codeBtn.enabled = true
        codeBtn.text = getString(R.string.register_request_code)
        timeSubscriber?.unsubscribe()
    }

    override fun onRegisterSucc() {
        UserEvent.sendLoginEvent()
        activity.gotoProfileSetFirst()
        activity.finish()
    }

    override fun onRegisterFail() {

    }

    /**
     * Also ends the wait dialog opened on submit, because the presenter reports both success and
     * failure through here.
     */
    override fun showTips(msg: String) {
        hiddenWaitDialog()
        activity.toast(msg)
    }

    override fun onDetach() {
        super.onDetach()
    }
}
