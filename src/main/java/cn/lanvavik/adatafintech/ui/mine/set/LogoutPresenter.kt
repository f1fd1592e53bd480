/*
 * Drives logout for the settings screen: loginOut subscribes to UserModel.logout() through the
 * base presenter's bind and reports back through ViewInterface.
 */
package cn.lanvavik.adatafintech.ui.mine.set

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.model.UserModel

/**
 *  des：退出presenter
 */
class LogoutPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onLogout()
        fun showTips(msg: String)
    }

    fun loginOut() {
        // Success and error both end in onLogout, so the user leaves even when logout fails; the
        // error is only printed.
        bind(UserModel.logout()).subscribe(
                {
                    view.onLogout()
                },
                {
                    it.printStackTrace()
                    view.onLogout()
                })
    }
}
