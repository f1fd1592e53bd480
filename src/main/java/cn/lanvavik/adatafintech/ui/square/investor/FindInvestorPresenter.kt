/*
 * Loads pages of investors and follows or unfollows users, reporting each result to the
 * ViewInterface. Page 1 is routed to the update callbacks and later pages to the load-more
 * callbacks, so the view can either replace its list or append to it.
 */
package cn.lanvavik.adatafintech.ui.square.investor

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.model.SquareModel
import cn.lanvavik.adatafintech.data.model.UserModel

class FindInvestorPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    override fun getView(): ViewInterface {
        return view
    }


    /**
     * With page 1, success goes to onUpdate and failure to onUpdateFail. Any other page uses
     * onLoadMore and onLoadMoreFail. A tip is shown on every failure.
     */
    fun listInvestor(page: Int) {
        bind(SquareModel.listInvestor(page)).subscribe({
            if (page == 1) {
                view.onUpdate(it.list)
            } else {
                view.onLoadMore(it.list)
            }
        }, {
            view.showTips("获取失败,请稍后再试")
            if (page == 1) {
                view.onUpdateFail()
            } else {
                view.onLoadMoreFail()
            }
        })
    }

    /**
     * On success the view receives the same id that was passed in, so it can update that user's
     * row. Whatever the error type, the view gets onFollowFail and the "关注失败" tip.
     */
    fun followPerson(id: String, userFrom: String) {
        bind(UserModel.followUser(id, userFrom))
                .subscribe({
                    view.onFollowSucc(id)
                }, {
                    it.printStackTrace()
                    if ((it as Any) is LiveneeqPresenter) {
                        view.onFollowFail()
                        view.showTips("关注失败")
                    } else {
                        view.onFollowFail()
                        view.showTips("关注失败")
                    }
                })
    }

    /**
     * Mirrors followPerson, calling onUnFollowSucc with the id, or onUnfollowFail with the same
     * tip text.
     */
    fun unfollowPerson(id: String, userFrom: String) {
        bind(UserModel.unfollowUser(id, userFrom))
                .subscribe({
                    view.onUnFollowSucc(id)
                }, {
                    it.printStackTrace()
                    if ((it as Any) is LiveneeqPresenter) {
                        view.onUnfollowFail()
                        view.showTips("关注失败")
                    } else {
                        view.onUnfollowFail()
                        view.showTips("关注失败")
                    }
                })
    }

    interface ViewInterface : Presenter.BaseViewInterface {

        fun onUpdate(result: List<User>)

        fun onUpdateFail()

        fun onLoadMore(result: List<User>)

        fun onLoadMoreFail()

        fun onFollowSucc(id: String)

        fun onFollowFail()

        fun onUnFollowSucc(id: String)

        fun onUnfollowFail()


        fun showTips(msg: String)
    }
}
