/*
 * Handles following and unfollowing companies and loading a user's followed-company list page by
 * page. Each action takes an observable from UserModel, passes it through bind, subscribes, and
 * reports back only through ViewInterface callbacks. The presenter keeps no state between calls,
 * so the page number passed to listCompany is the only thing that decides whether a result
 * replaces the list or extends it.
 */
package cn.lanvavik.adatafintech.ui.mine.relation

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.model.UserModel

class ComPresenter(private val view: ComPresenter.ViewInterface) : LiveneeqPresenter(view) {

    /**
     * Every operation ends in exactly one success or fail callback, and each failure also sends a
     * tip through showTips.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onFollowSucc(id: String)
        fun onFollowFail()
        fun onUnfollowSucc(id: String)
        fun onUnfollowFail()
        fun onUpdateSucc(result: List<AuthCom>)
        fun onUpdateFail()
        fun onLoadMoreSucc(result: List<AuthCom>)
        fun onLoadmoreFail()
        fun showTips(msg: String)
    }

    /**
     * Example: an empty id gives true, and an id equal to the logged-in user's id gives true. A
     * non-empty id with no user logged in compares against null and gives false.
     */
    fun isMySelf(id: String): Boolean {
        if (id.isNotEmpty() && id != UserModel.user?.id) {
            return false
        }
        return true
    }

    fun followCompany(id: String) {
        // On success the id is echoed back so the view can update that one company. On failure the
        // stack trace is printed, then onFollowFail and the same tip follow, whatever the error
        // type.
        bind(UserModel.followCom(id))
                .subscribe(
                        { view.onFollowSucc(id) },
                        {
                            it.printStackTrace()
                            if (it is ApiException) {
                                view.onFollowFail()
                                view.showTips("发生未知错误,请稍后再试!")
                            } else {
                                view.onFollowFail()
                                view.showTips("发生未知错误,请稍后再试!")
                            }
                        }
                )
    }

    fun unfollowCompany(id: String) {
        // Mirrors followCompany: success returns the id, and any error leads to onUnfollowFail
        // plus the tip.
        bind(UserModel.unfollowCom(id))
                .subscribe(
                        { view.onUnfollowSucc(id) },
                        {
                            it.printStackTrace()
                            if (it is ApiException) {
                                view.onUnfollowFail()
                                view.showTips("发生未知错误,请稍后再试!")
                            } else {
                                view.onUnfollowFail()
                                view.showTips("发生未知错误,请稍后再试!")
                            }
                        }
                )
    }

    fun listCompany(userId: String, userType: String, page: Int) {
        // Example: page 1 delivers the received list to onUpdateSucc, while page 3 delivers it to
        // onLoadMoreSucc. Any page other than 1, including 0, counts as loading more.
        bind(UserModel.listfollowCom(userId, userType, page))
                .subscribe(
                        {
                            if (page == 1) {
                                view.onUpdateSucc(it.list)
                            } else {
                                view.onLoadMoreSucc(it.list)
                            }
                        },
                        {
                            it.printStackTrace()
                            if (it is ApiException) {
                                view.showTips("发生未知错误,请稍后再试!")
                            } else {
                                view.showTips("发生未知错误,请稍后再试!")
                            }

                            // Failures are routed by the same page test, so a failed page 3 calls
                            // onLoadmoreFail and leaves the refresh state alone.
                            if (page == 1) {
                                view.onUpdateFail()
                            } else {
                                view.onLoadmoreFail()
                            }
                        }
                )
    }
}
