/*
 * Backs the screen listing the people a user follows. It can follow or unfollow a listed person
 * and fetch the list one page at a time. Each call wraps a UserModel observable with bind,
 * subscribes, and answers through one success or fail callback on ViewInterface. No results are
 * cached here, so the view must call listFollow with page 1 to reload and with later pages to
 * append.
 */
package cn.lanvavik.adatafintech.ui.mine.relation

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.model.UserModel

class FollowPresenter(private val view: FollowPresenter.ViewInterface) : LiveneeqPresenter(view) {

    /**
     * The load-more failure callback here is spelled onLoadMoreFail, so view implementations must
     * match this casing rather than onLoadmoreFail.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onFollowSucc(id: String)
        fun onFollowFail()
        fun onUnfollowSucc(id: String)
        fun onUnfollowFail()
        fun onUpdateSucc(list: List<User>)
        fun onUpdateFail()
        fun onLoadMoreSucc(list: List<User>)
        fun onLoadMoreFail()
        fun showTips(msg: String)
    }

    /**
     * An empty id counts as the current user, as in the other relation presenters.
     */
    fun isMySelf(id: String): Boolean {
        // Example: "" gives true. The current user's own id gives true. Any other non-empty id
        // gives false, and so does every non-empty id when UserModel.user is null.
        return id.isEmpty() || id == UserModel.user?.id
    }

    fun followPerson(id: String, userFrom: String) {
        // On success the followed id is returned to the view. Any error prints its stack trace and
        // then calls onFollowFail with the same tip.
        bind(UserModel.followUser(id, userFrom))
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

    fun unfollowPerson(id: String, userType: String) {
        // Works like followPerson but calls unfollowUser with userType. Errors of every type end
        // in onUnfollowFail plus the tip.
        bind(UserModel.unfollowUser(id, userType))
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

    fun listFollow(userId: String, userType: String, page: Int) {
        // Example: page 1 sends the result's list to onUpdateSucc. Page 2 or higher, and also 0,
        // sends it to onLoadMoreSucc.
        bind(UserModel.listfollowUser(userId, userType, page))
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

                            // The page decides the fail callback as well, so a failed reload and a
                            // failed append are reported separately.
                            if (page == 1) {
                                view.onUpdateFail()
                            } else {
                                view.onLoadMoreFail()
                            }
                        }
                )
    }
}
