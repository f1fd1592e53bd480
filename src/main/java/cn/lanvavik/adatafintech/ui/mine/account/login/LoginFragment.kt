/*
 * Login screen that reads the account and password fields, validates them and hands them to a
 * LoginPresenter, which reports back through the ViewInterface callbacks. On creation the account
 * field is pre-filled from the presenter, then the button listeners are wired. Pressing done shows
 * a wait dialog before the presenter call, and only onLoginSucc or onLoginFail hide it, so every
 * login attempt has to end in one of those two callbacks.
 */
package cn.lanvavik.adatafintech.ui.mine.account.login

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoMain
import cn.lanvavik.adatafintech.ui.gotoResetPWd

import kotlinx.android.synthetic.main.fragment_login.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * 登录
 */
class LoginFragment : LiveneeqFragment(), LoginPresenter.ViewInterface {
    override val layoutId: Int = R.layout.fragment_login
    /**
     * Built with this fragment as its view, so presenter callbacks land on this instance.
     */
    val presenter: LoginPresenter = LoginPresenter(this)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        val account = presenter.requestAccount()
        // An empty stored account leaves the field as the layout defines it.
        if (account.isNotEmpty()) {
            accountET.setText(account)
        }
    }

    private fun setUpEvent() {
        doneBtn.onClick {
            if (checkParams()) login()
        }
        resetBtn.onClick {
            // Passes whatever is currently typed in the account field, trimmed, even if empty.
            gotoResetPWd(activity,account)
        }
        // Toggles between showing the password as plain text and masked
        pwdBtn.onClick {
            pwdBtn.isSelected = !pwdBtn.isSelected
            if (pwdBtn.isSelected)
                pwdET.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            else
                pwdET.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

    fun login() {
        showWaitDialog()
        presenter.login(account, pwd)
    }

    override fun onLoginSucc() {
        // The login event goes out before the wait dialog is hidden and the main screen opened.
        UserEvent.sendLoginEvent()
        hiddenWaitDialog()
        gotoMain(activity)
    }

    override fun onLoginFail() {
        hiddenWaitDialog()
    }

    override fun showTips(msg: String) {
        activity.toast(msg)
    }

    /**
     * Read fresh from the field on each access and trimmed, so input of only spaces counts as
     * empty in checkParams.
     */
    val account: String
        get() {
            return accountET.text.toString().trim()
        }

    val pwd: String
        get() {
            return pwdET.text.toString().trim()
        }


    /**
     * Checks the account before the password and stops at the first empty one, so only one toast
     * shows; for example, with both fields blank only the account error appears.
     */
    fun checkParams(): Boolean {
        if (TextUtils.isEmpty(account)) {
            activity.toast(R.string.error_account)
            return false
        }
        if (TextUtils.isEmpty(pwd)) {
            activity.toast(R.string.error_pwd)
            return false
        }
        return true
    }
}
