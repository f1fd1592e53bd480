/*
 * Drives the company-authentication screen. Each method wraps a UserModel request with the
 * inherited bind and subscribes to it. The outcome goes back through a success or failure callback
 * on ViewInterface, and each method except uploadImage also sends a showTips message. The failure
 * paths read ApiException codes to pick the callback and tip: a "company already submitted" code
 * still counts as failure, while an "admin already requested" code counts as success.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.company.add

import android.graphics.Bitmap
import android.util.Log

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.util.PhotoTaker

import rx.Observable
import rx.schedulers.Schedulers

class AuthCompanyPresenter(private val view: ViewInterface): LiveneeqPresenter(view) {


    /**
     * 拿到我的信息
     */
    fun myInfo(): User?{
        return UserModel.getUser()
    }

    /**
     * 上传图片(营业执照)
     */
    fun uploadImage(image: Bitmap){
        // The bitmap-to-bytes conversion and the upload are subscribed on the io scheduler, so the
        // encoding runs off the calling thread. The url of the returned result is handed to
        // onUploadImageSucc.
        bind(Observable.just(image)
                .map { PhotoTaker.bitmap2Bytes(it) }
                .flatMap {
                    UserModel.uploadImage(it)
                }.subscribeOn(Schedulers.io()))
        .subscribe({
            view.onUploadImageSucc(it.url)
        },{
            it.printStackTrace()
            // Any error here, whatever its type, gets the same tip followed by onUploadImageFail.
            view.showTips("提交失败,请稍后再试")
            view.onUploadImageFail()
        })
    }

    /**
     * 认证公司
     */
    fun authCompany(card: String, name: String, company: String,
                    companyId: String, position: String){
        bind(UserModel.authCompany(card, name, company, companyId, position)).subscribe({
            view.onAuthCompanySucc(it)
            view.showTips("提交信息成功,请等待审核")
        },{
            it.printStackTrace()
            // A MANY_AUTH_COMPANY error reports the company as already submitted; any other error
            // shows the failure tip.
            if(it is ApiException){
                // Both outcomes call onAuthCompanyFail, and only the tip differs. A non-API error
                // takes the generic tip, and there the tip comes before the failure callback.
                if(it.code == ApiException.NetCode.MANY_AUTH_COMPANY){

                    view.onAuthCompanyFail()
                    view.showTips("当前公司已经提交过")
                }else{
                    view.onAuthCompanyFail()
                    view.showTips("认证失败,请稍后再试!")
                }
            }else{
                view.showTips("认证失败,请稍后再试!")
                view.onAuthCompanyFail()
            }
        })
    }

    /**
     * 修改公司认证信息
     */
    fun modifyCompany(id: String, card: String, name: String,
                      company: String, companyId: String, position: String){
        bind(UserModel.modifyAuthCom(id, card, name, company, companyId, position)).subscribe({
            view.onModifySucc(it)
            view.showTips("提交信息成功,请等待审核")
        }, {
            it.printStackTrace()
            // This uses the same error mapping as authCompany, except that showTips always runs
            // before onModifyFail.
            if(it is ApiException){
                if(it.code == ApiException.NetCode.MANY_AUTH_COMPANY){

                    view.showTips("当前公司已经提交过")
                    view.onModifyFail()
                }else{
                    view.showTips("认证失败,请稍后再试!")
                    view.onModifyFail()
                }
            }else{
                view.showTips("认证失败,请稍后再试!")
                view.onModifyFail()
            }
        })
    }

    /**
     * 申请成为管理员
     */
    fun beAdmin(companyId: String){
        bind(UserModel.beAdmin(companyId)).subscribe({
            view.onBeSucc()
            view.showTips("申请成功!")
        }, {
            if(it is ApiException){
                Log.e(" -服务器返回-- ", " ${it.code}   ${it.msg}")
                // MANY_AUTH_ADMIN is routed to onBeSucc rather than onBeFail, with a tip saying
                // the user has already applied. Other API errors fail with a request-failure tip.
                if(it.code== ApiException.NetCode.MANY_AUTH_ADMIN){
                    view.onBeSucc()
                    view.showTips("你已经申请该公司的管理员!")
                }else{
                    view.onBeFail()
                    view.showTips("请求失败,请稍后再试!")
                }
            }else{
                // Errors that are not ApiException are reported as network trouble.
                view.showTips("网络异常,请稍后再试")
                view.onBeFail()
            }
        })
    }

    /**
     * 邀请管理员
     */
    fun inviteAdmin(account: String){
        var phone = ""
        var email = ""

        // An account without "@" is sent as a phone number prefixed with +86, so "5551234" becomes
        // "+865551234" with an empty email. An account with "@" is sent as the email, with an
        // empty phone.
        if(!account.contains("@")){
            phone = "+86$account"
        }else{
            email = account
        }
        bind(UserModel.inviteAdmin(phone, email)).subscribe({
            view.onInvitedSucc()
            view.showTips("邀请成功!")
        },{
            // Both branches show the same tip and call onInvitedFail, so the error type does not
            // change the outcome.
            if(it is ApiException){
                view.showTips("邀请失败,请稍后再试!")
                view.onInvitedFail()
            }else{
                view.showTips("邀请失败,请稍后再试!")
                view.onInvitedFail()
            }
        })
    }

    /**
     * Each presenter method maps onto one success/fail pair of callbacks here, and showTips
     * carries the message that accompanies them.
     */
    interface ViewInterface: Presenter.BaseViewInterface{
        fun onUploadImageSucc(url: String)//上传图片
        fun onUploadImageFail()

        fun onAuthCompanySucc(authCom: AuthCom)//认证公司
        fun onAuthCompanyFail()

        fun onModifySucc(authCom: AuthCom)//修改
        fun onModifyFail()

        fun onInvitedSucc()//邀请管理员
        fun onInvitedFail()

        fun onBeSucc()//申请管理员
        fun onBeFail()

        fun showTips(msg: String)//tips
    }
}
