/*
 * Sends the contact upload request to SquareModel and turns the reply into a sorted list of
 * ContactsVO rows plus an SMS template. It also sends an invitation for a single phone number.
 * Both requests pass through bind and then subscribe with a success callback and an error
 * callback. Every outcome is reported to the ViewInterface, which the Activity or Fragment
 * implements.
 */
package cn.lanvavik.adatafintech.ui.square.friend.contacts

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.App
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.SquareModel
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.util.HanziToPinyin

class ContactsPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    override fun getView(): ViewInterface {
        return view
    }


    /*     UserCenter      */

    fun myinfo(): User? = UserModel.user

    /*   SquareCenter    */

    fun uploadContacts() {
        bind(SquareModel.uploadContacts(App.instance))
                .map { wrapper ->
                    val result = arrayListOf<ContactsVO>()
                    wrapper.list.forEach {
                        result.add(ContactsVO(
                                it.name,
                                it.phone,
                                it.isRegistered,
                                HanziToPinyin.getPinYin(it.name)
                        ))
                    }


                    // Sorting uses ContactsVO.compareTo, which compares the pinyin strings, so
                    // "li" comes before "wang".
                    result.sort()


                    val smsTemplate = wrapper.smsTemplate

                    // The Pair carries both values to subscribe, where first is passed as the
                    // contact list and second as the template.
                    Pair(result, smsTemplate)
                }
                .subscribe({
                    view.onSuccess(it.first, it.second)
                }, {
                    // An error in the request or in the mapping above ends here. The view gets
                    // onFail and a generic tip.
                    it.printStackTrace()
                    view.onFail()
                    view.showTips("发生未知错误")
                })
    }

    fun inviteFriend(phone: String) {
        bind(SquareModel.inviteFriend(phone)
        ).subscribe({
            view.onInviteSucc()
        }, {
            it.printStackTrace()
            // Only an ApiException with INVITE_USER_EXIST adds a specific tip. Every error path
            // calls onInviteFail.
            if (it is ApiException) {
                if (it.code == ApiException.NetCode.INVITE_USER_EXIST) {
                    view.showTips("邀请的朋友已存在系统内!")
                    view.onInviteFail()
                } else {
                    view.onInviteFail()
                }
            } else {
                view.onInviteFail()
            }
        })
    }

    interface ViewInterface : Presenter.BaseViewInterface {

        fun onSuccess(result: List<ContactsVO>, smsTemplate: String)

        fun onFail()

        fun onInviteSucc()

        fun onInviteFail()

        fun showTips(msg: String)
    }
}
