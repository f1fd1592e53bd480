package cn.lanvavik.adatafintech.ui.mine.message

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.Action
import cn.lanvavik.adatafintech.data.dto.IMContacts
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.data.service.NetworkService
import cn.lanvavik.adatafintech.data.service.unwrap
import cn.lanvavik.adatafintech.event.IMMessageEvent
import cn.lanvavik.adatafintech.ui.push.UnreadMessages
import cn.lanvavik.adatafintech.util.log

import rx.Observable
import rx.schedulers.Schedulers

import timber.log.Timber

/**
 * Both requests run on the io scheduler, and results are passed to the view through bind.
 */
class MessageListPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    fun loadAllContacts() {
        bind(NetworkService.messageApi.listAllContacts().unwrap()
                .subscribeOn(Schedulers.io()))
                .subscribe({
                    val loginUserId = UserModel.user?.id
                    // For contacts started by the logged-in user, show the other party instead
                    val contacts = it.mapTo(ArrayList(it.size), {
                        // If no user is logged in, loginUserId is null; a contact whose fromId is
                        // also null then matches and gets the toId.
                        if (it.fromId == loginUserId) {
                            it.fromId = it.toId
                            it.fromUserType = it.toUserType
                        }
                        it
                    })
                    log(contacts)
                    view.refreshContacts(contacts)
                }, {
                    when (it) {
                        is ApiException -> {
                            // The server's code and msg go only to the log; the user sees a
                            // general message.
                            Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                            view.onError("服务器错误", it)
                        }

                        else -> view.onError("未知错误", it)
                    }
                })
    }

    fun getLastAction() {
        bind(NetworkService.messageApi.listLastAction().unwrap()
                .subscribeOn(Schedulers.io()))
                .subscribe({
                    view.refreshLastAction(it)
                    // A missing unRead counts as zero, so nothing is added and no change event is
                    // sent.
                    plusMessage((it.unRead?.toInt() ?: 0))
                }, {
                    when (it) {
                        is ApiException -> {
                            Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                            view.onError("服务器错误", it)
                        }

                        else -> view.onError("未知错误", it)
                    }
                })
    }

    /**
     * Sets the unread actions, kept under the "" entry, to count placeholder entries, and sends one
     * change event only when the total changed; a count of zero or less skips the loop because
     * 1..count is empty.
     */
    fun plusMessage(count: Int) {
        bind(Observable.just({
            val before = UnreadMessages.totalMessage
            UnreadMessages.remove("")
            for (i in 1..count) {
                UnreadMessages.add("")
            }
            // The list fragment listens for this event and reloads both requests, which call
            // plusMessage again; an unchanged total stops there.
            if (UnreadMessages.totalMessage != before) IMMessageEvent.sendMessageChange()
        })
                .subscribeOn(Schedulers.io()))
                .subscribe { it() }
    }

    interface ViewInterface : Presenter.BaseViewInterface {
        fun refreshContacts(contacts: List<IMContacts>)
        fun refreshLastAction(action: Action)
        fun onError(message: String, throwable: Throwable)
    }
}
