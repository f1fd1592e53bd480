/*
 * Runs the registration request through UserModel.register, wrapped by the base presenter's bind,
 * and reports the outcome through ViewInterface. On success it notifies the view, starts
 * IMMessageEvent with the returned user's id and shows a success tip. On failure it maps
 * ApiException codes to tips and calls onRegisterFail in every failure branch.
 */
package cn.lanvavik.adatafintech.ui.mine.account.register

import android.util.Log

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.event.IMMessageEvent

class RegisterPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    public interface ViewInterface : Presenter.BaseViewInterface {
        fun onRegisterSucc()
        fun onRegisterFail()
        fun showTips(msg: String)
    }

    fun register(phone: String, pwd: String, smsCode: String) {
        bind(UserModel.register(phone, pwd, smsCode))
                .subscribe({
                    user ->
                    view.onRegisterSucc()
                    IMMessageEvent.start(user.id)
                    view.showTips("注册成功")
                }, {
                    throwable ->
                    if (throwable is ApiException) {
                        Log.e(" -服务器返回-- " , " " + throwable.code + "   " + throwable.msg)
                        // Known codes get specific messages; any other server code falls back to
                        // the generic network-error tip.
                        when (throwable.code) {
                            ApiException.NetCode.REGISTER_EXIST -> view.showTips("账号已存在")
                            ApiException.NetCode.ERROR_SMSCODE -> view.showTips("验证码错误")
                            else -> view.showTips("网络异常,请稍后再试!")
                        }
                        view.onRegisterFail()
                    } else {
                        view.showTips("网络异常,请稍后再试")
                        view.onRegisterFail()
                    }
                })
    }
}
