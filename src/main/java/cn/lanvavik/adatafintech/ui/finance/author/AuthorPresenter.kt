/*
 * Connects the author page view to FinanceModel and UserModel: each action wraps a model call with
 * bind, subscribes, and reports the outcome through ViewInterface. Failures are printed and also
 * shown as a tip.
 */
package cn.lanvavik.adatafintech.ui.finance.author

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.Author
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.data.model.FinanceModel
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.util.log

class AuthorPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    /**
     * 判断是否是本人
     */
    fun isMySelf(id: String): Boolean =
            if (id.isNotEmpty() && id == UserModel.getUser()?.id ?: "-1") {
                // Elvis binds tighter than ==, so id is compared with the logged-in user's id, or
                // with "-1" when no user is logged in; an empty id is never the current user.
                true
            } else {
                false
            }

    /**
     * 获取作者信息
     */
    fun authorInfo(id: String, page: Int) {
        // The third argument is always "new"; success hands the Author to onSucc.
        bind(FinanceModel.authorInfo(id, page, "new"))
                .subscribe({
                    log(it)
                    view.onSucc(it)
                }, {
                    it.printStackTrace()
                    view.onFail()
                    view.showTips("获取失败,请稍后再试!")
                })
    }

    /**
     * 加载作者的更多文章
     */
    fun loadMore(id: String, page: Int) {
        // Fetches the given page through listLastPaper and passes the News list on unchanged.
        bind(FinanceModel.listLastPaper(id, page))
                .subscribe({
                    log(it)
                    view.onLoadMoreSucc(it)
                }, {
                    it.printStackTrace()
                    view.onLoadMoreFail()
                    view.showTips("获取失败,请稍后再试!")

                })
    }

    fun followPerson(id: String) {
        // On success the same id is passed back to onFollowSucc; both error branches call
        // onFollowFail and show the same tip.
        bind(UserModel.subscribeAuthor(id))
                .subscribe({
                    view.onFollowSucc(id)
                }, {
                    it.printStackTrace()
                    if (it is LiveneeqPresenter) {
                        view.onFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    } else {
                        view.onFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }
                })
    }

    fun unfollowUser(id: String) {
        // Mirrors followPerson with the unsubscribe call and the UnFollow callbacks.
        bind(UserModel.unSubscribeAuthor(id))
                .subscribe({
                    view.onUnFollowSucc(id)
                }, {
                    it.printStackTrace()
                    if (it is LiveneeqPresenter) {
                        view.onUnFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    } else {
                        view.onUnFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }

                })
    }

    /**
     * Every failure path above pairs its fail callback with showTips.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onSucc(result: Author)
        fun onFail()
        fun onFollowSucc(id: String)
        fun onLoadMoreSucc(result: List<News>)
        fun onLoadMoreFail()
        fun onFollowFail()
        fun onUnFollowSucc(id: String)
        fun onUnFollowFail()

        fun showTips(msg: String)

    }
}
