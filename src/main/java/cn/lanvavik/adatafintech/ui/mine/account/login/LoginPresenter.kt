/*
 * Runs the login requests against UserModel and turns their results into calls on the
 * ViewInterface. Each request is wrapped with bind before subscribing. Success calls onLoginSucc,
 * and every error path in login ends in onLoginFail, which the view relies on to close its wait
 * dialog. Account login also maps known ApiException codes to specific tips.
 */
package cn.lanvavik.adatafintech.ui.mine.account.login

import android.util.Log

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.event.IMMessageEvent

open class LoginPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    interface ViewInterface : Presenter.BaseViewInterface {
        fun showTips(msg: String)
        fun onLoginSucc()
        fun onLoginFail()
    }

    override fun getView(): ViewInterface {
        return view
    }

    fun login(phone: String, pwd: String) {
        bind(UserModel.login(phone, pwd))
                .subscribe({
                    getView().onLoginSucc()
                    // Only account login starts IM messaging, using the id of the returned user,
                    // and only after the view has been told of success.
                    IMMessageEvent.start(it.id)
                }, {
                    it.printStackTrace()
                    if (it is ApiException) {
                        Log.e(" -服务器返回-- ", " ${it.code}   ${it.msg}")
                        // Codes other than LOGIN_ACCOUNT and LOGIN_PWD fall back to the same
                        // network tip as errors that are not ApiException.
                        when (it.code) {
                            ApiException.NetCode.LOGIN_ACCOUNT -> getView().showTips("账号错误")
                            ApiException.NetCode.LOGIN_PWD -> getView().showTips("密码错误")
                            else -> {
                                getView().showTips("网络异常,请稍后再试!")
                            }
                        }
                        getView().onLoginFail()
                    } else {
                        getView().showTips("网络异常,请稍后再试")
                        getView().onLoginFail()
                    }
                })

    }

    /**
     * Unlike login, failures here show no tip and success starts no IM messaging.
     */
    fun wechatLogin(code: String) {
        bind(UserModel.wechatLogin(code))
                .subscribe({
                    getView().onLoginSucc()
                }, {
                    getView().onLoginFail()
                })
    }

    /**
     * Supplies the stored account that the view uses to pre-fill its account field.
     */
    fun requestAccount(): String {
        return UserModel.getAccount()
    }
}
