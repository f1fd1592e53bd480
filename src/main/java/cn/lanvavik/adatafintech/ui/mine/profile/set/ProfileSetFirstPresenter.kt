/*
 * Runs the two network calls behind the first-time profile form and reports their outcomes to the
 * ViewInterface. uploadAvatar turns the bitmap into bytes with PhotoTaker and sends them through
 * UserModel on the io scheduler; its success calls onAvatarSucc, which the fragment uses to start
 * update. update sends the profile fields and, on success, copies the name and gender into the
 * cached UserModel.user. Each request passes through bind() before subscribing, and each failure
 * ends in showTips and the matching fail callback.
 */
package cn.lanvavik.adatafintech.ui.mine.profile.set

import android.graphics.Bitmap
import android.util.Log

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.util.PhotoTaker

import rx.Observable
import rx.schedulers.Schedulers

class ProfileSetFirstPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    fun uploadAvatar(image: Bitmap) {
        Observable.just(image)
            .map {
                PhotoTaker.bitmap2Bytes(it)
            }
            .flatMap {
                UserModel.uploadAvatar(it)
            }
            .subscribeOn(Schedulers.io())
            .bind()
            .subscribe({
                view.onAvatarSucc()
            }, {
                // Every error shows the tip, which also closes the wait dialog.
                it.printStackTrace()
                if (it is ApiException) {
                    Log.e(" -服务器返回-- ", " " + it.code + "   " + it.msg)
                    view.onAvatarFail()
                    view.showTips("上传头像失败")
                } else {
                    view.onAvatarFail()
                    view.showTips("上传头像失败")
                }
            })
    }

    fun update(
        avatar: String?, realname: String, gender: String,
        company: String, job: String
    ) {
        UserModel.updateProfile(avatar, realname, gender, company, job).bind()
            .subscribe({
                view.onUpdateProfileSucc()
                // Company and job are not written to the cached user, and a null user skips both
                // writes.
                UserModel.user?.realname = realname
                UserModel.user?.gender = gender
                view.showTips("修改账号信息成功")
            }, {
            // API errors log their code and message and show the setup-failed tip; any other error
            // shows the generic retry tip.
            if (it is ApiException) {
                Log.e(" -服务器返回-- ", " " + it.code + "   " + it.msg)
                view.showTips("设置信息失败")
                view.onUpdateProfileFail()
            } else {
                view.showTips("获取失败,请稍后再试!")
                view.onUpdateProfileFail()
            }
        })
    }

    interface ViewInterface : Presenter.BaseViewInterface {

        fun onAvatarSucc()

        fun onAvatarFail()

        fun onUpdateProfileSucc()

        fun onUpdateProfileFail()

        fun showTips(msg: String)
    }
}
