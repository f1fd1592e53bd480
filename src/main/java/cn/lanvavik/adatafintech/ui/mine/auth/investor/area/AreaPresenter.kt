/*
 * Loads the investment areas from UserModel.listArea and sends a changed area string through
 * UserModel.modifySWS. Each outcome goes to a ViewInterface callback. Every failure shows a tip
 * and then calls the matching fail callback.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.investor.area

import android.util.Log

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.InvestArea
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel

class AreaPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    override fun getView() = view

    fun listArea() {
        bind(UserModel.listArea())
                .subscribe({ result ->
                    view.onSuccess(result)
                }, { throwable ->
                    throwable.printStackTrace()
                    // Both branches show the same tip and call onFail. An ApiException only adds a
                    // log of its code and msg.
                    if (throwable is ApiException) {
                        Log.e(" -服务器返回-- " , " ${throwable.code}   ${throwable.msg}")
                        view.showTips("获取失败,请稍后再试!")
                        view.onFail()
                    } else {
                        view.showTips("获取失败,请稍后再试!")
                        view.onFail()
                    }
                })
    }

    /**
     * sws is passed to UserModel.modifySWS unchanged. Success and failure only trigger view
     * callbacks.
     */
    fun modifyArea(sws: String) {
        bind(UserModel.modifySWS(sws))
                .subscribe({
                    view.onModifySucc()
                }, {throwable ->
                    throwable.printStackTrace()
                    view.showTips("修改失败请稍后再试")
                    view.onModifyFail()
                })
    }

    /**
     * Callbacks the hosting view implements so it can receive list results, modify results and tip
     * messages.
     */
    interface ViewInterface: Presenter.BaseViewInterface {
        fun onSuccess(result: List<InvestArea>)
        fun onFail()
        fun onModifySucc()
        fun onModifyFail()
        fun showTips(msg : String)
    }
}
