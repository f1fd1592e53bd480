/*
 * Sends feedback text through UserModel and turns the outcome into view callbacks.
 */
package cn.lanvavik.adatafintech.ui.mine.feedback

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel

class FeedbackPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {
        fun showTips(msg: String)
        fun onSuccess()
        fun onFail()
    }

    fun feedback(content: String){
        // onSuccess runs before showTips, so the screen starts finishing before the confirmation
        // toast appears.
        bind<String>(UserModel.feedback(content)).subscribe({
            view.onSuccess()
            view.showTips("反馈成功")
        },{
            // Every error, whether an ApiException or not, gets onFail and the same generic
            // message.
            it.printStackTrace()
            if(it is ApiException){
                view.onFail()
                view.showTips("发生未知错误,请稍后再试!")
            }else{
                view.onFail()
                view.showTips("发生未知错误,请稍后再试!")
            }

        })
    }

}
