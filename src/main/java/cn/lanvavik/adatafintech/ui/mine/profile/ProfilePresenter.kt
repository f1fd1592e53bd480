package cn.lanvavik.adatafintech.ui.mine.profile

import android.graphics.Bitmap
import android.util.Log

import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.util.PhotoTaker

import rx.Observable
import rx.schedulers.Schedulers

class ProfilePresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    fun uploadAvatar(image: Bitmap) {
        // subscribeOn applies to the whole chain, so the bitmap is compressed to bytes on the io
        // scheduler as well as uploaded there.
        Observable.just(image)
                .map { PhotoTaker.bitmap2Bytes(it) }
                .flatMap { UserModel.uploadAvatar(it) }
                .subscribeOn(Schedulers.io())
                .bind()
                .subscribe({ view.onAvatarSucc() }, { it: Throwable ->
                    it.printStackTrace()
                    // Only an ApiException also shows a tip to the user. Any other error just
                    // calls onAvatarFail.
                    if (it is ApiException) {
                        Log.e(" -服务器返回-- ", " " + it.code + "   " + it.msg)
                        view.onAvatarFail()
                        view.showTips("上传头像失败")
                    } else {
                        view.onAvatarFail()
                    }
                })
    }

    /**
     * avatar may be null and is passed to updateProfile as it is. The other fields are always
     * sent.
     */
    fun update(avatar: String?, realname: String, gender: String, company: String, job: String) {
        UserModel.updateProfile(avatar, realname, gender, company, job)
                .bind()
                .subscribe({
                    // The success callback runs before the tip, so the view has already updated
                    // when the message appears.
                    view.onUpdateProfileSucc()
                    view.showTips("修改账号信息成功")
                }, {
                    // Both branches end in onUpdateProfileFail. Server errors show a different tip
                    // than other failures.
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

    /**
     * The id is passed back on success so the view can update the entry that was followed.
     */
    fun followPerson(id: String, userFrom: String) {
        UserModel.followUser(id, userFrom)
                .bind()
                .subscribe({ view.onFollowSucc(id) }, {
                    it.printStackTrace()
                    // Both branches call onFollowFail and show the same tip.
                    if (it is ApiException) {
                        view.onFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    } else {
                        view.onFollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }
                })
    }

    fun unfollowUser(id: String, userType: String) {
        UserModel.unfollowUser(id, userType)
                .bind()
                .subscribe({ view.onUnfollowSucc(id) }, {
                    it.printStackTrace()
                    if (it is ApiException) {
                        view.onUnfollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    } else {
                        view.onUnfollowFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }
                })
    }

    /**
     * This follows a company; followPerson follows a user. Each reports through its own success
     * and failure callbacks.
     */
    fun followCom(id: String) {
        UserModel.followCom(id)
                .bind()
                .subscribe({ view.onFollowComSucc(id) }, {
                    it.printStackTrace()
                    if (it is ApiException) {
                        view.onFollowComFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    } else {
                        view.onFollowComFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }
                })
    }

    fun unfollowCom(id: String) {
        UserModel.unfollowCom(id)
                .bind()
                .subscribe({ view.onUnfollowComSucc(id) }, {
                    it.printStackTrace()
                    if (it is ApiException) {
                        view.onUnfollowComFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    } else {
                        view.onUnfollowComFail()
                        view.showTips("发生未知错误,请稍后再试!")
                    }
                })
    }

    /**
     * An empty id is never treated as the current user. With no cached user, the id is compared to
     * "-1" instead.
     */
    fun isMySelf(id: String): Boolean {
        return !id.isEmpty() && id == (UserModel.user?.id ?: "-1")
    }

    interface ViewInterface : BaseViewInterface {
        fun showTips(msg: String)

        /**
         * 上传头像成功
         */
        fun onAvatarSucc()

        /**
         * 头像上传失败
         */
        fun onAvatarFail()

        /**
         * 修改资料成功
         */
        fun onUpdateProfileSucc()

        /**
         * 修改资料失败
         */
        fun onUpdateProfileFail()

        /**
         * 关注用户或法人成功
         */
        fun onFollowSucc(id: String)

        /**
         * 取消关注用户或法人成功
         */
        fun onUnfollowSucc(id: String)

        /**
         * 关注法人成功
         */
        fun onFollowComSucc(id: String)

        /**
         * 取消关注法人成功
         */
        fun onUnfollowComSucc(id: String)

        /**
         * These failure callbacks carry no id, so the view cannot tell which entry failed.
         */
        fun onFollowFail()
        fun onUnfollowFail()
        fun onUnfollowComFail()
        fun onFollowComFail()
    }
}
