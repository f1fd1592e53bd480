/*
 * Manages the fans list of a user: following or unfollowing a person shown in it, and loading the
 * list in pages. Requests come from UserModel, go through bind and are subscribed here. Results
 * are handed to the view only through ViewInterface, with no list or page kept in the presenter.
 * The caller tracks the page, and page 1 is treated as a fresh load, any other page as an append.
 */
package cn.lanvavik.adatafintech.ui.mine.relation

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.model.UserModel

class FansPresenter(private val view: FansPresenter.ViewInterface) : LiveneeqPresenter(view) {

    /**
     * Each request has a success callback and a fail callback. Errors also trigger showTips with a
     * fixed message.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onFollowSucc(id: String)
        fun onFollowFail()
        fun onUnfollowSucc(id: String)
        fun onUnfollowFail()
        fun onUpdateSucc(list: List<User>)
        fun onUpdateFail()
        fun onLoadMoreSucc(list: List<User>)
        fun onLoadmoreFail()
        fun showTips(msg: String)
    }

    /**
     * An empty id is treated as the current user. A non-empty id matches only the logged-in user's
     * id, and with no user logged in that case is false.
     */
    fun isMySelf(id: String): Boolean {
        if (id.isNotEmpty() && id != UserModel.user?.id) {
            return false
        }
        return true
    }

    /**
     * userFrom is passed on to followUser unchanged. Success returns the id so the view can update
     * that one entry.
     */
    fun followPerson(id: String, userFrom: String) {
        bind(UserModel.followUser(id, userFrom))
                .subscribe(
                        { view.onFollowSucc(id) },
                        { it ->
                            it.printStackTrace()
                            // Both branches lead to onFollowFail and the same tip, so an
                            // ApiException gets no separate handling.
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

    /**
     * userType is forwarded to unfollowUser unchanged. Success echoes the id back for a single-row
     * update, and any error leads to onUnfollowFail plus the tip.
     */
    fun unfollowPerson(id: String, userType: String) {
        bind(UserModel.unfollowUser(id, userType))
                .subscribe(
                        { view.onUnfollowSucc(id) },
                        { it ->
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

    /**
     * Pages are chosen by the caller. Each emitted result's list is passed on whole, and nothing
     * is merged or deduplicated here.
     */
    fun listFans(userId: String, userType: String, page: Int) {
        bind(UserModel.listfans(userId, userType, page))
                .subscribe(
                        { it ->
                            if (page == 1) {
                                // Example: listFans(uid, type, 1) lands here, so the view replaces
                                // its list. listFans(uid, type, 2) goes to onLoadMoreSucc instead.
                                view.onUpdateSucc(it.list)
                            } else {
                                view.onLoadMoreSucc(it.list)
                            }
                        },
                        { it ->
                            it.printStackTrace()
                            if (it is ApiException) {
                                view.showTips("发生未知错误,请稍后再试!")
                            } else {
                                view.showTips("发生未知错误,请稍后再试!")
                            }

                            // The tip is shown before the fail callback, and the page test decides
                            // which list state the view resets.
                            if (page == 1) {
                                view.onUpdateFail()
                            } else {
                                view.onLoadmoreFail()
                            }
                        }
                )
    }
}
