/*
 * Base activity that locks the screen to portrait, shows the return title in a smaller font,
 * tracks whether it is in the foreground and reacts to the illegal-token UserEvent from the bus.
 * onCreate builds a dialog that cannot be cancelled and subscribes to the event. onResume and
 * onPause flip isForeground, and the subscription reads that flag to choose between showing the
 * dialog and finishing. onStop clears the flag and dismisses the dialog, so a stopped screen never
 * keeps it open.
 */
package cn.lanvavik.adatafintech.common

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView
import cn.nekocode.kotgo.component.presentation.BaseActivity
import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoAccount
import com.umeng.analytics.MobclickAgent

abstract class LiveneeqActivity : BaseActivity() {

    fun setReturnTitle(title: String) {
        val titleView = this.findViewById(R.id.title_return) as? TextView
        if (titleView != null) {
            val spanStr = SpannableString("{fa-angle-left}  " + title)
            // Index 15 is the end of the 15-character brace token, so the token keeps the view's
            // own size while the two spaces and the title are set to 13 dip.
            spanStr.setSpan(AbsoluteSizeSpan(13, true), 15, spanStr.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            titleView.text = spanStr
        }
    }

    /**
     * True only between onResume and onPause.
     */
    var isForeground: Boolean = false
    var tokenDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        tokenDialog = AlertDialog.Builder(this)
                .setTitle("通知")
                .setMessage("登陆失效,请重新登陆")
                .setCancelable(false)
                .setNegativeButton("知道了") { _, _ ->
                    gotoAccount(this@LiveneeqActivity)
                    this@LiveneeqActivity.finish()
                }
                .create()

        bus {
            subscribe(UserEvent::class.java, {

                if (it.code == UserEvent.EventCode.CODE_ILLEGAL_TOKEN) {
                    // A visible screen asks the user through the dialog, whose only button opens
                    // the account screen and finishes this activity. A hidden screen simply
                    // finishes. Login-flow activities are skipped in both branches.
                    if (isForeground && filterUnhandledActivity(this@LiveneeqActivity.localClassName)) {
                        tokenDialog?.show()
                    }

                    if (!isForeground && filterUnhandledActivity(this@LiveneeqActivity.localClassName)) {
                        this@LiveneeqActivity.finish()
                    }
                }

            })
        }
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
        // Each resume is reported to the Umeng analytics agent and paired with the onPause call
        // below.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
        MobclickAgent.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        isForeground = false
        tokenDialog?.dismiss()
    }

    // Activities of the login flow are left out of the expired-token handling
    private fun filterUnhandledActivity(name: String?): Boolean {
        if (name == null || name.isEmpty()) {
            return false
        }

        // localClassName is relative to the package. With no dot, lastIndexOf gives -1, so the
        // start is 0 and the whole name is kept; e.g. ui.AccountActivity becomes AccountActivity
        // and returns false.
        val simpleName = name.subSequence(name.lastIndexOf(".") + 1, name.length)
        if (simpleName == "LaunchActivity" || simpleName == "AccountActivity" ||
                simpleName == "ProActivity" || simpleName == "ForgetPwdActivity" ||
                simpleName == "SetActivity") {
            return false
        }
        return true

    }


}
