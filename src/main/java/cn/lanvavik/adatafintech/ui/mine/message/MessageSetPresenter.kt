/*
 * Loads and updates a message-receive setting through UserModel and reports each result to a
 * ViewInterface. Both calls wrap their stream in bind before subscribing. A successful load passes
 * the returned receiveType to the view, while a successful update passes the value that was
 * requested.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.util.log
import java.util.concurrent.TimeUnit

class MessageSetPresenter(private val view: ViewInterface)
    : LiveneeqPresenter(view) {

    override fun getView(): ViewInterface = view

    fun loadMessageSetting() {
        bind(UserModel.loadMessageSetting())
                .subscribe({
                    log(it)
                    view.refreshSetting(it.receiveType)
                }, {
                    log(it)
                    view.onLoadSettingFail("获取数据失败", it)
                })
    }

    /**
     * The wait dialog is shown first and hidden in both callbacks, so each show is paired with
     * exactly one hide whether the update succeeds or fails.
     */
    fun updateMessageSetting(receiveType: Int) {
        view.showWaitDialog("正在修改...")
        bind(UserModel
                .updateMessageSetting(receiveType)
                .delay(200, TimeUnit.MILLISECONDS))
                .subscribe({
                    view.hideWaitDialog()
                    // The view is refreshed with the argument, not with anything read from the
                    // update response, which this callback ignores.
                    view.refreshSetting(receiveType)
                    view.onUpdateSetting(true)
                }, {
                    view.hideWaitDialog()
                    view.onUpdateSetting(false)
                })
    }

    interface ViewInterface : Presenter.BaseViewInterface {

        fun refreshSetting(receiveType: Int)

        fun onLoadSettingFail(message: String, error: Throwable)

        fun onUpdateSetting(success: Boolean)

        fun showWaitDialog(message: String)

        fun hideWaitDialog()
    }

}
