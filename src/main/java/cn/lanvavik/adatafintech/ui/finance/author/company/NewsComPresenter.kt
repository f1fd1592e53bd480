/*
 * Wraps the FinanceModel and UserModel calls for the company list and follow state, subscribes to
 * them through bind, and reports each outcome to its ViewInterface. Each request has one success
 * callback and one error path, which calls the matching fail method and then showTips. On success
 * the caller's own id is passed back, so the view can find its row.
 */
package cn.lanvavik.adatafintech.ui.finance.author.company

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.model.FinanceModel
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.util.log

class NewsComPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    override fun getView(): ViewInterface {
        return view
    }

    /**
     * 是否为自己
     */
    fun isMySelf(id: String): Boolean {
        // The elvis operator binds tighter than ==, so id is compared with the logged-in user's
        // id, or with "-1" when there is no user. An empty id always returns false, even with no
        // user logged in.
        if (id.isNotEmpty() && id == UserModel.user?.id ?: "-1") {
            return true
        } else {
            return false
        }
    }

    fun listAuthorCom(id:String) {
        // On success the list is logged and then passed whole to onSucc.
        bind(FinanceModel.listAuthorCom(id)).subscribe({
            log(it)
            view.onSucc(it)
        }, {
            // onFail runs before showTips, so the refresh indicator stops before the message
            // appears.
            it.printStackTrace()
            view.onFail()
            view.showTips("获取失败,请稍后再试!")
        })
    }

    /**
     * 关注公司
     */
    fun followCompany(id: String) {
        bind(UserModel.followCom(id))
            .subscribe({
                // Returns the id the request was made with, not data from the response.
                view.onFollowSucc(id)
            }) {
                it.printStackTrace()
                // Both branches call onFollowFail and then show the same tip.
                when (it) {
                    is LiveneeqPresenter -> {
                        view.onFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }
                    else -> {
                        view.onFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }
                }
            }
    }

    /**
     * 取消关注公司
     */
    fun unfollowCompany(id: String) {
        bind(UserModel.unfollowCom(id))
            .subscribe({
                // As in followCompany, the request id is returned unchanged.
                view.onUnFollowSucc(id)
            }) {
                it.printStackTrace()
                when (it) {
                    is LiveneeqPresenter -> {
                        view.onUnFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }
                    else -> {
                        view.onUnFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }
                }
            }
    }




    /**
     * The fragment implements these callbacks. Each request ends in exactly one of the succ or
     * fail methods, and an error also ends in showTips.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onSucc(result: List<AuthCom>)
        fun onFail()
        fun onFollowSucc(id: String)
        fun onFollowFail()
        fun onUnFollowSucc(id: String)
        fun onUnFollowFail()
        fun showTips(msg: String)
    }
}
