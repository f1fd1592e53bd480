/*
 * Connects an author detail screen to the finance and user models: it loads an author's info and
 * follows or unfollows authors. Each outcome goes back through the ViewInterface callbacks. Each
 * request is a stream from FinanceModel or UserModel that passes through bind() and is subscribed
 * with a success handler and an error handler. Errors print their stack trace, then a failure
 * callback and a tip message follow. isMySelf checks an id against the current user held by
 * UserModel.
 */
package cn.lanvavik.adatafintech.ui.finance.detail

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.Author
import cn.lanvavik.adatafintech.data.model.FinanceModel
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.util.log

class NewsDetailPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface: Presenter.BaseViewInterface {
        fun onSucc(result: Author)
        fun onFail()
        fun onFollowSucc(id:String)
        fun onUnFollowSucc(id:String)
        fun onFollowFail()
        fun onUnFollowFail()
        fun showTips(msg: String)
    }

    fun isMySelf(id:String):Boolean{
        // Elvis binds tighter than ==, so id is compared with the user's id, or with "-1" when
        // there is no user; an empty id returns false before the lookup.
        if(!id.isEmpty() && id == UserModel.getUser()?.id ?: "-1"){
            return true
        }
        return false
    }


    fun authorInfo(id:String,page:Int){
        FinanceModel.authorInfo(id,page,"new",3)
                .bind()
                .subscribe ({
                    // The result is logged before it reaches onSucc.
                    result -> log(result); view.onSucc(result!!)
                }, {
                    t ->
                    t.printStackTrace(); view.onFail();view.showTips("获取失败,请稍后再试!")
                })
    }

    fun followPerson(id:String){
        UserModel.subscribeAuthor(id)
                .bind()
                .subscribe ({
                    // The view gets the requested id rather than anything from the result, so it
                    // knows which author changed.
                    result ->  view.onFollowSucc(id)
                }, {
                    t ->
                    t.printStackTrace()
                    // Both branches make the same onFollowFail and tip calls, so every error
                    // reaches the view in the same way.
                    if ((t as Any) is LiveneeqPresenter) {
                        view.onFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }else{
                        view.onFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }
                })
    }

    fun unfollowUser(id: String) {
        UserModel.unSubscribeAuthor(id)
                .bind()
                .subscribe ({
                    result ->  view.onUnFollowSucc(id)
                }, {
                    t ->
                    t.printStackTrace()
                    if ((t as Any) is LiveneeqPresenter) {
                        view.onUnFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }else{
                        view.onUnFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }
                })
    }
}
