/*
 * Runs the network steps behind the friend screen and reports each outcome to a ViewInterface:
 * contacts upload, the two-list friend query, follow and unfollow. Each model call is passed
 * through bind() and subscribed with a success and an error handler. Success handlers forward
 * results. Error handlers call the matching fail callback and show a tip; all except the list
 * query also print the stack trace.
 */
package cn.lanvavik.adatafintech.ui.square.friend

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.App
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.model.SquareModel
import cn.lanvavik.adatafintech.data.model.UserModel

class FriendPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    /**
     * Callbacks the view implements; the presenter calls exactly one of each success/fail pair per
     * request.
     */
    interface ViewInterface : Presenter.BaseViewInterface {

        fun onUploadSucc()

        fun onUploadFail()

        fun onSucc(bList: List<User>, sList: List<User>)

        fun onFail()

        fun onFollowSucc(id:String)

        fun onFollowFail()

        fun onUnFollowSucc(id:String)

        fun onUnfollowFail()

        fun showTips(msg:String)
    }

    fun uploadContacts() {
        // Uses App.instance as the context rather than anything from the view.
        SquareModel.uploadContacts(App.instance).bind().subscribe({
            view.onUploadSucc()
        },{
            it.printStackTrace()
            view.onUploadFail()
            view.showTips("上传通讯录失败,无法匹配好友")
        })
    }

    fun listWillFriend() {
        SquareModel.listWillFriend().bind().subscribe({
            // The response's bothList goes to bList and oneList to sList, in that order.
            view.onSucc(it.bothList,it.oneList)
        },{
            view.showTips("获取失败,请稍后再试")
            view.onFail()
        })
    }

    fun followPerson(id: String, userFrom: String) {
        UserModel.followUser(id,userFrom).bind().subscribe({
            // Reports the id this method was called with, not one read from the response.
            view.onFollowSucc(id)
        },{
            it.printStackTrace()
            // Both branches do the same thing, so every error leads to onFollowFail and the same
            // tip.
            when(it as Any){
                is LiveneeqPresenter -> {
                    view.onFollowFail()
                    view.showTips("关注失败")
                }else -> {
                view.onFollowFail()
                view.showTips("关注失败")
            }
            }
        })
    }

    fun unfollowPerson(id: String, userFrom: String) {
        UserModel.unfollowUser(id,userFrom).bind().subscribe({
            // Like followPerson, passes back the caller's id on success.
            view.onUnFollowSucc(id)
        },{
            it.printStackTrace()
            when(it as Any){
                is LiveneeqPresenter -> {
                    view.onUnfollowFail()
                    view.showTips("关注失败")
                }else -> {
                view.onUnfollowFail()
                view.showTips("关注失败")
            }
            }
        })
    }
}
