package cn.lanvavik.adatafintech.ui.mine.account

import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.event.IMMessageEvent

/**
 * Presenter
 */
class TokenPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    /**
     * onTokenFail covers both an invalid token and a failed check, so the view cannot tell them
     * apart.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onTokenSucc()
        fun onTokenFail()
        fun showTips(msg: String)
    }

    // 校验token
    fun checkToken() {
        UserModel.checkToken()
                .bind()
                .subscribe(
                        { isValid ->
                            if (isValid) {
                                view.onTokenSucc()
                                // The profile is fetched only after a valid token; it is not bound
                                // to the view, so the push client still starts once the launch
                                // screen has closed, and a failed fetch only skips that start.
                                UserModel.getMyProfile().subscribe({ user -> IMMessageEvent.start(user.id) }, { e -> e.printStackTrace() })
                            } else {
                                // An invalid token is reported through onTokenFail without any
                                // tip, unlike the error paths below.
                                view.onTokenFail()
                            }
                        },
                        { e ->
                            e.printStackTrace()
                            if (e is ApiException) {
                                Log.e(" -服务器返回-- ", " " + e.code + "   " + e.msg)

                                // No codes are singled out yet; every ApiException shows the
                                // generic network tip.
                                when (e.code) {
                                    else -> view.showTips("网络异常,请稍后再试!")
                                }
                                view.onTokenFail()
                            } else {
                                view.showTips("网络异常,请稍后再试")
                                view.onTokenFail()
                            }
                        }
                )
    }

}
