package cn.lanvavik.adatafintech.ui.mine.profile

import android.util.Log

import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel

class UserInfoPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    /**
     * userType is forwarded to userInfo together with the id.
     */
    fun userInfo(id: String,userType:String) {
        UserModel.userInfo(id, userType)
                .bind()
                .subscribe({ view.onUserInfoSucc(it) }, {
                    it.printStackTrace()
                    if (it is ApiException) {
                        Log.e(" -服务器返回-- ", " " + it.code + "   " + it.msg)
                        view.onUserInfoFail()
                    } else {
                        view.onUserInfoFail()
                    }
                    // This tip is shown after onUserInfoFail for every kind of failure.
                    view.showTips("网络异常,请稍后再试!")
                })
    }

    fun myInfo() {
        // Unlike userInfo, a failure here calls onUserInfoFail without showing a tip.
        UserModel.myProfile
                .bind()
                .subscribe({ view.onUserInfoSucc(it) }, {
                    it.printStackTrace()
                    if (it is ApiException) {
                        Log.e(" -服务器返回-- ", " " + it.code + "   " + it.msg)
                        view.onUserInfoFail()
                    } else {
                        view.onUserInfoFail()
                    }
                })
    }

    fun unreadMessageCount() {
        UserModel.unreadMessageCount()
                .bind()
                .subscribe({ view.onUnreadMsg(it.count) }, {
                    // Errors are only printed, so onUnreadMsg is not called and the view keeps its
                    // last count.
                    it.printStackTrace()
                })
    }

    companion object {
        /**
         * Returns the user cached in UserModel without a request, so the result may be null.
         */
        fun info():User?{
            return UserModel.user
        }
    }

    interface ViewInterface : BaseViewInterface {
        fun showTips(msg: String)

        /**
         * 获取个人资料成功
         */
        fun onUserInfoSucc(result: User)

        /**
         * 用户资料获取失败
         */
        fun onUserInfoFail()


        /**
         * 未读消息
         */
        fun onUnreadMsg(count: Int)

    }
}
