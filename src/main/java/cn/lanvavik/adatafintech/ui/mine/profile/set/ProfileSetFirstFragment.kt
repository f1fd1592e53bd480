/*
 * Collects a real name, gender, company and position, plus an optional avatar that is picked and
 * cropped through PhotoTaker, and saves them through ProfileSetFirstPresenter. When an avatar was
 * chosen, done uploads it first, and onAvatarSucc then sends the profile update; otherwise the
 * update is sent at once with a null avatar. The presenter answers through the ViewInterface
 * callbacks, and showTips closes the wait dialog that done opened. Skipping, a successful save and
 * a back press all leave the same way: they open the main screen, then the auth-add screen flagged
 * as coming from register, and finish the activity.
 */
package cn.lanvavik.adatafintech.ui.mine.profile.set

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.ui.gotoAuthAdd
import cn.lanvavik.adatafintech.ui.gotoMain
import cn.lanvavik.adatafintech.ui.mine.auth.AuthAddActivity
import cn.lanvavik.adatafintech.util.PhotoTaker

import kotlinx.android.synthetic.main.fragment_profile_set_first.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class ProfileSetFirstFragment : LiveneeqFragment(), ProfileSetFirstPresenter.ViewInterface {
    override val layoutId = R.layout.fragment_profile_set_first

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        titleText.text = "设置个人信息"

    }

    private fun setUpEvent() {
        // Skipping saves nothing and takes the same exit route as a successful save.
        actionBtn.onClick {
            gotoMain(activity)
            gotoAuthAdd(activity, AuthAddActivity.FLAG_FROM_REGISTER, "")
            activity.finish()
        }

        avatarLayout.onClick {
            PhotoTaker.showSelectDialogBothNeedCrop(activity, REQUEST_CODE_GALLERY, object : PhotoTaker.TakerCallback {
                override fun onSuccess(bitmap: Bitmap) {
                    // Setting this flag makes done upload this bitmap before it sends the profile
                    // update.
                    isUploadAvatar = true
                    avatarBitmap = bitmap
                    avatarIV.setImageBitmap(avatarBitmap)
                    avatarIV.visibility = View.VISIBLE
                    avatarBg.visibility = View.GONE
                }

                override fun onFail() {
                }
            })
        }

        doneBtn.onClick {
            if (checkParameter()) {
                showWaitDialog()
                // Only one request starts here, because the avatar upload leads on to update
                // through onAvatarSucc.
                if (isUploadAvatar) {
                    presenter.uploadAvatar(avatarBitmap!!)
                } else {
                    presenter.update(null, realname, gender, company, position)
                }
            }

        }

    }

    val REQUEST_CODE_GALLERY = 1


    val realname: String get() = nameET.text.toString().trim()
    val company: String get() = companyET.text.toString().trim()
    val position: String get() = positionET.text.toString().trim()
    /**
     * Any state other than male being checked, including no choice at all, yields female.
     */
    val gender: String
        get() {
            return if (male.isChecked) {
                "male"
            } else {
                "female"
            }
        }

    var avatarBitmap: Bitmap? = null
    var isUploadAvatar: Boolean = false

    /**
     * Checks the fields in order and toasts only the first empty one, so blank name and company
     * together show just the name message; gender is never checked.
     */
    fun checkParameter(): Boolean {
        return when {
            TextUtils.isEmpty(realname) -> {
                activity.toast("真实姓名不为空")
                false
            }
            TextUtils.isEmpty(company) -> {
                activity.toast("公司名称不为空")
                false
            }
            TextUtils.isEmpty(position) -> {
                activity.toast("公司职位不为空")
                false
            }
            else -> {
                true
            }
        }
    }

    val presenter: ProfileSetFirstPresenter = ProfileSetFirstPresenter(this)

    override fun onAvatarSucc() {
        presenter.update(null, realname, gender, company, position)
    }

    override fun onAvatarFail() {

    }

    override fun onUpdateProfileSucc() {
        gotoMain(activity)
        gotoAuthAdd(activity, AuthAddActivity.FLAG_FROM_REGISTER, "")
        activity.finish()
    }

    override fun onUpdateProfileFail() {
    }

    /**
     * Every presenter outcome ends with a tip, so hiding the wait dialog here closes it for both
     * requests.
     */
    override fun showTips(msg: String) {
        hiddenWaitDialog()
        activity.toast(msg)
    }

    /**
     * The activity sends back presses here, and they leave the same way as the skip button.
     */
    fun onBackPressed() {
        gotoMain(activity)
        gotoAuthAdd(activity, AuthAddActivity.FLAG_FROM_REGISTER, "")
        activity.finish()
    }

}
