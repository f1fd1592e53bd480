/*
 * Loads the connection user list through SquareModel and sends follow and unfollow requests
 * through UserModel, reporting each outcome to the view through ViewInterface callbacks. Every
 * request is passed through bind() before it is subscribed. A success calls the matching success
 * callback with the loaded list or the user id. A failure calls the matching fail callback and
 * shows a short tip.
 */
package cn.lanvavik.adatafintech.ui.square.connection

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.model.SquareModel
import cn.lanvavik.adatafintech.data.model.UserModel

class ConnectionPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    override fun getView(): ViewInterface {
        return view
    }

    fun listConnection() {
        // The error itself is dropped here, so the view only gets a retry tip followed by onFail.
        SquareModel.listConnection().bind().subscribe({ res ->
            view.onSucc(res)
        }, { err ->
            view.showTips("获取失败,请稍后再试")
            view.onFail()
        })
    }

    interface  ViewInterface : Presenter.BaseViewInterface{
        fun onSucc(result: List<User>)
        fun onFail()
        fun showTips(msg : String)
        fun onFollowSucc(id: String)
        fun onFollowFail()
        fun onUnFollowSucc(id: String)
        fun onUnfollowFail()
    }

//关注
    fun followPerson(id: String, userFrom: String) {
        // The success callback gets the id that was passed in, not anything read from the
        // response.
        UserModel.followUser(id, userFrom).bind().subscribe({ res ->
            view.onFollowSucc(id)
        }, { err ->
            err.printStackTrace()
            // Both branches call onFollowFail and then show the same tip, so every error type ends
            // the same way for the view.
            when (err) {
                is LiveneeqPresenter.ResultError -> {
                    view.onFollowFail()
                    view.showTips("关注失败")
                }
                else -> {
                    view.onFollowFail()
                    view.showTips("关注失败")
                }
            }
        })

    }

    //取消关注
    fun unfollowPerson(id:String, userFrom: String) {
        // As with following, onUnFollowSucc gets the id that was passed in.
        UserModel.unfollowUser(id, userFrom).bind().subscribe({ res->
            view.onUnFollowSucc(id)
        }, { err ->
            err.printStackTrace()
            when (err) {
                is LiveneeqPresenter.ResultError -> {
                    view.onUnfollowFail()
                    view.showTips("关注失败")
                }
                else -> {
                    view.onUnfollowFail()
                    view.showTips("关注失败")
                }
            }
        })
    }
}
