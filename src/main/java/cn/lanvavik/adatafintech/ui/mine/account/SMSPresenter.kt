/*
 * Requests an SMS verification code for a phone number and reports the outcome to a view.
 * requestVerifyCode puts +86 in front of the number and subscribes to UserModel.getSmsCode through
 * bind(). On success it calls onVerifySucc. On failure it always shows exactly one tip and then
 * calls onVerifyFail, so the view can reset its countdown after the message appears.
 */
package cn.lanvavik.adatafintech.ui.mine.account

import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel

/**
 * Presenter
 */
class SMSPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {
        fun onVerifySucc()
        fun onVerifyFail()
        fun showTips(msg: String)
    }

    // 发送验证码
    fun requestVerifyCode(phone: String, type: String) {
        UserModel.getSmsCode("+86" + phone, type)
                .bind()
                .subscribe(
                        { r ->
                            view.onVerifySucc()
                        },
                        { e ->
                            if (e is ApiException) {
                                Log.e(" -服务器返回-- ", " " + e.code + "   " + e.msg)

                                // Server codes for a wrong phone number, an already registered
                                // number and an exceeded request limit each get their own tip. Any
                                // other code falls back to a generic network error message.
                                when (e.code) {
                                    ApiException.NetCode.SMS_PHONE -> view.showTips("手机号码不正确")
                                    ApiException.NetCode.REGISTER_EXIST -> view.showTips("手机已注册")
                                    ApiException.NetCode.SMS_LIMIT -> view.showTips("验证码获取超过限制,请稍后再试")
                                    else -> view.showTips("网络异常,请稍后再试!")
                                }
                                view.onVerifyFail()
                            } else {
                                view.showTips("网络异常,请稍后再试")
                                view.onVerifyFail()
                            }
                        }
                )
    }
}
