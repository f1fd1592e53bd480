/*
 * Loads the authentication list from UserModel and returns it to the view. On success, the list
 * goes to onSucc. On error, the stack trace is printed, then onFail and showTips are called in
 * that order.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.company.list

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.model.UserModel

class AuthComListPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onSucc(list: List<AuthCom>)
        fun onFail()
        fun showTips(msg: String)
    }

    fun requestAuthList() {
        UserModel.listAuth()
                .bind()
                .subscribe({
                    view.onSucc(it)
                }, {
                    it.printStackTrace()

                    view.onFail()
                    view.showTips("出现异常错误")
                })
    }
}
