/*
 * Submits a password reset with the phone number, the new password and the SMS code through
 * UserModel.forgetPwd. On success the view is told first, and only then is IMMessageEvent.start
 * called with the id from the result. On failure exactly one tip is shown, and onFail follows it.
 */
package cn.lanvavik.adatafintech.ui.mine.account.forget

import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.event.IMMessageEvent

/**
 * Presenter
 */
class ForgetPwdPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {
        fun onSuccess()
        fun onFail()
        fun showTips(msg: String)
    }

    // 重置密码
    fun resetPwd(phone: String, pwd: String, smsCode: String) {
        UserModel.forgetPwd(phone, pwd, smsCode)
                .bind()
                .subscribe(
                        { r ->
                            view.onSuccess()
                            IMMessageEvent.start(r.id)
                        },
                        { e ->
                            if (e is ApiException) {
                                Log.e(" -服务器返回-- ", " " + e.code + "   " + e.msg)
                                // A missing account and an invalid SMS code each get their own
                                // tip. Every other server code, and any error that is not an
                                // ApiException, gets the generic network message.
                                when (e.code) {
                                    ApiException.NetCode.FORGET_PHONE -> view.showTips("账号不存在")
                                    ApiException.NetCode.ERROR_SMSCODE -> view.showTips("无效验证码")
                                    else -> view.showTips("网络异常,请稍后再试")
                                }
                                view.onFail()
                            } else {
                                view.showTips("网络异常,请稍后再试")
                                view.onFail()
                            }
                        }
                )
    }

}
