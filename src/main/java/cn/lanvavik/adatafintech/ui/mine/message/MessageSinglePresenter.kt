/*
 * Runs a single conversation screen, either with one other user or with the system feed. It loads
 * pages of messages, marks them read, hands them to the view, sends text, image and card messages,
 * and answers authorization requests. Every request goes through bind(), and its outcome comes
 * back through a ViewInterface callback. A successful send reloads page 1 so the list shows the
 * new message. bindSubscribe and unbindSubscribe register and remove a handler keyed by the
 * logged-in user's id, and that handler reloads page 1 when an IM event arrives.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.dto.message.IMBody
import cn.lanvavik.adatafintech.data.dto.message.Message
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.data.service.NetworkService
import cn.lanvavik.adatafintech.data.service.unwrap
import cn.lanvavik.adatafintech.event.IMMessageEvent
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.util.log
import okhttp3.MediaType
import okhttp3.RequestBody
import rx.schedulers.Schedulers
import timber.log.Timber
import java.io.File

class MessageSinglePresenter(private val view: MessageSinglePresenter.ViewInterface)
    : LiveneeqPresenter(view) {

    override fun getView() = view

    /**
     * The screen implements this contract. The presenter never touches widgets directly and only
     * calls these methods.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun refreshMessages(messages: List<Message<IMBody>>)

        /**
         * A null result selects the system message list in loadMessages. The send methods instead
         * force it non-null with !!, so calling them with null throws.
         */
        fun getOtherUsers(): IMUser?

        fun cancelNotification()

        fun loadMoreMessages(messages: List<Message<IMBody>>)
        fun pageChanged(page: Int)

        fun onSendTextCallback(success: Boolean)
        fun onSendMessageCallback(success: Boolean)

        fun onError(message: String, throwable: Throwable)

        fun onAuthPassed(messageId: String, success: Boolean)

        fun onAuthUnpassed(messageId: String, success: Boolean)

        fun enableLoadMore(enable: Boolean)
    }

    /**
     * Subscribes only when a logged-in user with a non-empty id exists. The handler reloads page 1
     * and returns true. sendMessageChange runs even when no subscription was made.
     */
    fun bindSubscribe() {
        val usersId = getLoginUsers()?.id
        if (!usersId.isNullOrEmpty()) IMMessageEvent.bindSubscribeMessage(usersId!!, { _ ->
            loadMessages(1)
            true
        })
        IMMessageEvent.sendMessageChange()
    }

    /**
     * Unlike bindSubscribe, this sends the change notification only when it actually unbinds.
     */
    fun unbindSubscribe() {
        val usersId = getLoginUsers()?.id
        if (!usersId.isNullOrEmpty()) {
            IMMessageEvent.unbindSubscribeMessage(usersId!!)
            IMMessageEvent.sendMessageChange()
        }
    }

    /**
     * Page 1 replaces the list, and any other page is appended. Each request asks for three times
     * AppConfig.PAGE_SIZE messages, so a PAGE_SIZE of 10 requests 30.
     */
    fun loadMessages(page: Int) {
        val otherUsers = view.getOtherUsers()
        log("$otherUsers")

        val observable = if (otherUsers == null)
            NetworkService.getMessageApi().listMessageBySystem(page, AppConfig.PAGE_SIZE * 3)
        else
            NetworkService.getMessageApi().listMessage(otherUsers.id, otherUsers.userFrom,
                    page, AppConfig.PAGE_SIZE * 3)

        // The markRead call is fire-and-forget. If it fails, the error is only logged, and the
        // loaded messages are still shown.
        bind(unwrap(observable))
                .subscribe({ messages ->
                    // Mark all loaded messages as read
                    NetworkService.getMessageApi().markRead(messages.mapTo(ArrayList()) { it.id })
                            .subscribeOn(Schedulers.io())
                            .bind()
                            .subscribe({ log("markReadAll") }, { log(it) })

                    log(messages)
                    // Only a first-page load cancels the notification, since that is the refresh
                    // that shows the newest messages.
                    if (page == 1) {
                        view.refreshMessages(messages)
                        checkLoadMore(messages.size)
                        view.cancelNotification()
                    } else {
                        view.loadMoreMessages(messages)
                        checkLoadMore(messages.size)
                    }
                }, { e ->
                    if (e is ApiException) {
                        // An ApiException is reported as a server error. Anything else is logged
                        // through Timber and reported as an unknown error.
                        view.onError("服务器错误", e)
                    } else {
                        Timber.e(e, "")
                        view.onError("未知错误", e)
                    }
                })
    }

    /**
     * The view gets the send result first, and only on success is page 1 reloaded to show the sent
     * text.
     */
    fun sendMessageByText(message: String) {
        val otherUsers = view.getOtherUsers()
        log("$otherUsers")

        NetworkService.getMessageApi().sendMessageByText(otherUsers!!.id, otherUsers.userFrom, message)
                .subscribeOn(Schedulers.io())
                .bind()
                .subscribe({
                    log("$it")
                    view.onSendTextCallback(true)
                    loadMessages(1)
                }, {
                    log("$it")
                    view.onSendTextCallback(false)
                })
    }

    fun sendMessageByImage(image: File) {
        val otherUsers = view.getOtherUsers()
        log("$otherUsers")

        NetworkService.getMessageApi().sendMessageByImage(otherUsers!!.id, otherUsers.userFrom,
                RequestBody.create(MediaType.parse("image/*"), image))
                .subscribeOn(Schedulers.io())
                .bind()
                .subscribe({
                    view.onSendMessageCallback(true)
                    loadMessages(1)
                }, {
                    view.onSendMessageCallback(false)
                })
    }

    /**
     * The card carries the chosen user's id and userFrom to the other party.
     */
    fun sendMessageByCard(user: User) {
        val otherUsers = view.getOtherUsers()
        log("$otherUsers")

        NetworkService.getMessageApi().sendMessageByCard(otherUsers!!.id, otherUsers.userFrom,
                user.id, user.userFrom)
                .subscribeOn(Schedulers.io())
                .bind()
                .subscribe({
                    view.onSendMessageCallback(true)
                    loadMessages(1)
                }, {
                    log(it)
                    view.onSendMessageCallback(false)
                })
    }

    /**
     * authPassed and authUnpassed differ only in the true/false flag passed to authOtherApply.
     * Both report back keyed by messageId, so the view can update that one message.
     */
    fun authPassed(usersId: String, messageId: String, authId: String) {
        log("$usersId, $messageId, $authId")
        UserModel.authOtherApply(usersId, messageId, authId, true)
                .unwrap()
                .subscribeOn(Schedulers.io())
                .bind()
                .subscribe({
                    log("it=$it")
                    view.onAuthPassed(messageId, true)
                }, {
                    log(it)
                    view.onAuthPassed(messageId, false)
                })
    }

    fun authUnpassed(usersId: String, messageId: String, authId: String) {
        log("usersId=$usersId, messageId=$messageId, authId=$authId")
        UserModel.authOtherApply(usersId, messageId, authId, false)
                .unwrap()
                .subscribeOn(Schedulers.io())
                .bind()
                .subscribe({
                    log("it=$it")
                    view.onAuthUnpassed(messageId, true)
                }, {
                    log(it)
                    view.onAuthUnpassed(messageId, false)
                })
    }

    /**
     * Returns null when no user is logged in. The display name falls back from nickname to
     * realname to an empty string, and avatar and userFrom default to empty strings.
     */
    fun getLoginUsers() = UserModel.user?.let { IMUser(it.id, it.nickname
            ?: it.realname ?: "", it.avatar ?: "", it.userFrom ?: "") }

    /**
     * Enables load-more only for a full page. With a PAGE_SIZE of 10, 30 results enable it, while
     * 29 results or an empty list disable it.
     */
    fun checkLoadMore(count: Int) {
        view.enableLoadMore(count >= AppConfig.PAGE_SIZE * 3)
    }
}
