/*
 * Broadcasts user-account changes over RxBus as UserEvent objects. code picks the kind of change
 * from EventCode, and data carries a payload whose type depends on the code. data is null for
 * login, profile, avatar, auth, logout and illegal token. It is an Array<String> for address, a
 * List<InvestArea> for area and a String for phone. It is a User for follow and fan, an AuthCom
 * for followed companies and an Author for authors. Subscribers must check code before casting
 * data, since data is typed Any?.
 */
package cn.lanvavik.adatafintech.event

import cn.nekocode.kotgo.component.rx.RxBus
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.dto.Author
import cn.lanvavik.adatafintech.data.dto.InvestArea
import cn.lanvavik.adatafintech.data.dto.User

class UserEvent(var code: Int, var data: Any?) {
    /**
     * Codes are grouped with gaps: 0 to 7 for account changes, 20 for authentication, 31 to 34 for
     * follows and authors. Each value must stay distinct so subscribers can tell events apart.
     */
    object EventCode {
        val CODE_LOGIN = 0
        val CODE_MODIFY_PROFILE = 1
        val CODE_MODIFY_AVATAR = 2
        val CODE_MODIFY_ADDRESS = 3
        val CODE_MODIFY_AREA = 4
        val CODE_MODIFY_PHONE = 5
        val CODE_LOGOUT = 6
        val CODE_ILLEGAL_TOKEN = 7
        val CODE_AUTH = 20
        val CODE_MODIFY_FOLLOW = 31
        val CODE_MODIFY_FOLLOW_COM = 32
        val CODE_MODIFY_FAN = 33
        val CODE_MODIFY_AUTHOR = 34

    }

    companion object {
        fun sendLoginEvent() {
            RxBus send UserEvent(EventCode.CODE_LOGIN, null)
        }

        fun sendUpdateEvent() {
            RxBus send UserEvent(EventCode.CODE_MODIFY_PROFILE, null)
        }

        fun sendAvatarEvent() {
            RxBus send UserEvent(EventCode.CODE_MODIFY_AVATAR, null)
        }

        fun sendAddressEvent(result: Array<String>) {
            RxBus send UserEvent(EventCode.CODE_MODIFY_ADDRESS, result)
        }

        fun sendAreaEvent(area: List<InvestArea>) {
            RxBus send UserEvent(EventCode.CODE_MODIFY_AREA, area)
        }

        fun sendPhoneEvent(phone: String) {
            RxBus send UserEvent(EventCode.CODE_MODIFY_PHONE, phone)
        }

        /**
         * Posts the event and then disconnects the push service. sendIllegalTokenEvent does the
         * same for its own code.
         */
        fun sendLogout() {
            RxBus send UserEvent(EventCode.CODE_LOGOUT, null)
            IMMessageEvent.stop()
        }

        fun sendModifyAuthComEvent() {
            RxBus send UserEvent(EventCode.CODE_AUTH, null)
        }

        fun sendModifyFollowEvent(user: User) {
            RxBus send UserEvent(EventCode.CODE_MODIFY_FOLLOW, user)
        }

        fun sendModifyFollowComEvent(authCom: AuthCom) {
            RxBus send UserEvent(EventCode.CODE_MODIFY_FOLLOW_COM, authCom)
        }

        fun sendModifyFanEvent(user: User) {
            RxBus send UserEvent(EventCode.CODE_MODIFY_FAN, user)
        }

        fun sendSubscribeAuthorEvent(author: Author) {
            RxBus send UserEvent(EventCode.CODE_MODIFY_AUTHOR, author)
        }

        fun sendIllegalTokenEvent() {
            RxBus send UserEvent(EventCode.CODE_ILLEGAL_TOKEN, null)
            IMMessageEvent.stop()
        }
    }
}
