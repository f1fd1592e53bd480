/*
 * Submits a phone number change with its SMS code through UserModel.modifyPhone and reports the
 * result to the view. On success the view gets onSuccess and then a success tip. On error, an
 * ApiException code is mapped to a tip for an invalid code, a number already registered, a wrong
 * number, or a generic network message. Other errors show no tip, and onFail is called last in
 * every error case.
 */
package cn.lanvavik.adatafintech.ui.mine.profile.homepage.phone

import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel

class ModifyPhonePresenter(
        private val view: ViewInterface
) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {

        fun onSuccess()
        fun onFail()
        fun showTips(msg: String)
    }


    fun modifyPhone(
            phone : String,
            smsCode : String
    ) {
        bind(UserModel.modifyPhone(phone, smsCode))
                .subscribe(
                        {
                            // onSuccess runs first; in the fragment it opens the finishing dialog
                            // before this toast appears.
                            view.onSuccess()
                            view.showTips("修改手机号码成功")
                        },
                        {
                            if (it is ApiException){
                                Log.e(" -服务器返回-- "," "+it.code + "   "+it.msg)
                                // Only the three listed codes get specific wording, and every
                                // other server code falls back to the network message.
                                when (it.code){
                                    ApiException.NetCode.ERROR_SMSCODE ->{
                                        view.showTips("无效验证码")
                                    }
                                    ApiException.NetCode.REGISTER_EXIST ->{
                                        view.showTips("手机号已经注册,请使用其他手机号")
                                    }
                                    ApiException.NetCode.LOGIN_ACCOUNT ->{
                                        view.showTips("手机号码不正确")
                                    }
                                    else ->{
                                        view.showTips("网络异常,请稍后再试!")
                                    }
                                }
                            }
                            // This runs for every error, including ones with no tip, so the view
                            // can always close its wait dialog.
                            view.onFail()
                        }
                )
    }

}
