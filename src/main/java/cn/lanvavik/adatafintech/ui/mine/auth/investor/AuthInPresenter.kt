/*
 * Runs investor verification for the view: uploading a photo, submitting or modifying verification
 * details, and loading the existing record. Each call wraps a UserModel observable in bind and
 * sends success or failure to a matching pair of ViewInterface callbacks. Submit and modify also
 * show tips, with a separate message for the MANY_AUTH_INVESTOR server code.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.investor

import android.graphics.Bitmap
import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.AuthInvestor
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.util.PhotoTaker
import rx.Observable
import rx.schedulers.Schedulers

/**
 * 投资人认证
 */
class AuthInPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    override fun getView(): ViewInterface = view

    /**
     * The bitmap is turned into bytes inside map, so the encoding runs on the io scheduler
     * together with the upload. Success passes the server's URL to onUploadImageSucc.
     */
    fun uploadImage(image: Bitmap) {
        bind(Observable.just(image)
                .map { PhotoTaker.bitmap2Bytes(it) }
                .flatMap { UserModel.uploadImage(it) }
                .subscribeOn(Schedulers.io())
        ).subscribe({ uploadRes ->
            view.onUploadImageSucc(uploadRes.url)
        }, { error ->
            error.printStackTrace()
            // Every upload error shows the same tip and then onUploadImageFail.
            view.showTips("提交失败,请稍后再试")
            view.onUploadImageFail()
        })
    }

    fun authInvestor(card:String, areas:String, scope:String, cases: List<String>){
        bind(UserModel.authInvestor(card, areas, scope, cases))
                .subscribe({ authRes ->
                    view.onAuthInvestorSucc(authRes)
                    view.showTips("提交信息成功,请等待审核")
                }, { error ->
                    error.printStackTrace()
                    if (error is ApiException) {
                        Log.e(" -服务器返回-- " , " ${error.code}   ${error.msg}")
                        // MANY_AUTH_INVESTOR gets its own tip and all other API codes get the
                        // generic one. Every error path still ends in onAuthInvestorFail.
                        if(error.code == ApiException.NetCode.MANY_AUTH_INVESTOR){
                            view.showTips("您已经过提交投资人审核资料!")
                        } else {
                            view.showTips("提交失败,请稍后再试")
                        }
                        // This runs after either tip, so the view can reset its state no matter
                        // which message was shown.
                        view.onAuthInvestorFail()
                    } else {
                        view.showTips("提交失败,请稍后再试!")
                        view.onAuthInvestorFail()
                    }
                })
    }

    /**
     * Works the same way as authInvestor but reports through the modify callbacks. It also shows a
     * different tip for MANY_AUTH_INVESTOR.
     */
    fun modifyInvestor(card:String, areas:String, scope:String, cases: List<String>){
        bind(UserModel.modifyInvestor(card, areas, scope, cases))
                .subscribe({ authRes ->
                    view.onModifySucc(authRes)
                    view.showTips("提交信息成功,请等待审核")
                }, { error ->
                    error.printStackTrace()
                    if (error is ApiException) {
                        Log.e(" -服务器返回-- " , " ${error.code}   ${error.msg}")
                        if(error.code == ApiException.NetCode.MANY_AUTH_INVESTOR){
                            view.showTips("资料正在审核!")
                        } else {
                            view.showTips("提交失败,请稍后再试")
                        }
                        view.onModifyFail()
                    } else {
                        view.showTips("提交失败,请稍后再试!")
                        view.onModifyFail()
                    }
                })
    }

    /**
     * Reads the UserModel.authInvestor property, which takes no arguments, to load the stored
     * record. Unlike the other calls, it shows no tip on failure; it only prints the error and
     * calls onRequestAuthFail.
     */
    fun requestInvestor(){
        bind(UserModel.authInvestor)
                .subscribe({ result ->
                    view.onRequestAuthSucc(result)
                }, { error ->
                    error.printStackTrace()
                    view.onRequestAuthFail()
                })
    }

    /**
     * The success callbacks for submit, modify and request all receive an AuthInvestor. Upload
     * success receives only the uploaded URL.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onUploadImageSucc(url: String)

        fun onUploadImageFail()

        fun onAuthInvestorSucc(authRes: AuthInvestor)

        fun onAuthInvestorFail()

        fun onModifySucc(authRes: AuthInvestor)

        fun onModifyFail()

        fun showTips(msg: String)

        fun onRequestAuthSucc(result: AuthInvestor)

        fun onRequestAuthFail()
    }
}
