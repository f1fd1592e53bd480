/*
 * Loads investor pages and sends follow or unfollow requests through SquareModel and UserModel,
 * passing each Observable through bind before subscribing, and reports back only through
 * ViewInterface callbacks. The page number chooses the result path for both success and failure: 1
 * is a refresh and any other value is a load-more. Failures print the stack trace, show a tip and
 * call the matching fail callback.
 */
package cn.lanvavik.adatafintech.ui.square.investor.all

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.model.SquareModel
import cn.lanvavik.adatafintech.data.model.UserModel

class InvestorAllPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    /**
     * For page 1 a failure keeps the existing rows and only ends the refresh; for a later page it
     * calls onLoadMoreFail.
     */
    fun listInvestor(page: Int) {
        bind(SquareModel.listInvestor(page))
                .subscribe({
                    if (page == 1)
                        view.onUpdate(it.list)
                    else
                        view.onLoadMore(it.list)
                }, {
                    view.showTips("获取失败,请稍后再试")
                    if (page == 1) view.onUpdateFail() else view.onLoadMoreFail()
                })
    }

    /**
     * Success passes back only the requested id, which the view uses to find the row to flag as
     * followed.
     */
    fun followPerson(id: String, userFrom: String) {
        bind(UserModel.followUser(id, userFrom))
                .subscribe({
                    view.onFollowSucc(id)
                }, {
                    it.printStackTrace()
                    // Both branches do the same thing, so every error ends in onFollowFail and the
                    // same tip.
                    if (it is LiveneeqPresenter) {
                        view.onFollowFail()
                        view.showTips("关注失败")
                    } else {
                        view.onFollowFail()
                        view.showTips("关注失败")
                    }
                })
    }

    fun unfollowPerson(id: String, userFrom: String) {
        bind(UserModel.unfollowUser(id, userFrom))
                .subscribe({
                    view.onUnFollowSucc(id)
                }, {
                    it.printStackTrace()
                    if (it is LiveneeqPresenter) {
                        view.onUnfollowFail()
                        view.showTips("关注失败")
                    } else {
                        view.onUnfollowFail()
                        view.showTips("关注失败")
                    }
                })
    }

    /**
     * The fragment implements these: list results go to the update or load-more pair, and follow
     * results go to the follow or unfollow pair.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onUpdate(result: List<User>)
        fun onLoadMore(result: List<User>)
        fun onUpdateFail()
        fun onLoadMoreFail()
        fun showTips(msg: String)
        fun onFollowSucc(id: String)
        fun onFollowFail()
        fun onUnFollowSucc(id: String)
        fun onUnfollowFail()
    }

}
