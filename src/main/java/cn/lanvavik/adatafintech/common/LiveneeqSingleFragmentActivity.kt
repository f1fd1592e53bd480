/*
 * Base single-fragment host activity, portrait only, with the same expired-login handling as the
 * plain activity base but without analytics calls. onCreate builds the dialog that cannot be
 * cancelled and subscribes to UserEvent. onResume and onPause maintain isForeground, which decides
 * whether the event shows the dialog or finishes the activity, and onStop dismisses the dialog.
 */
package cn.lanvavik.adatafintech.common

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AlertDialog
import cn.nekocode.kotgo.component.presentation.BaseFragment
import cn.nekocode.kotgo.component.presentation.SingleFragmentActivity
import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoAccount

abstract class LiveneeqSingleFragmentActivity<T : BaseFragment> : SingleFragmentActivity<T>() {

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
                    gotoAccount(this@LiveneeqSingleFragmentActivity)
                    // Because the dialog cannot be cancelled, this button is its only way out; it
                    // opens the account screen and closes this activity.
                    finish()
                }.create()

        bus {
            subscribe(UserEvent::class.java, {
                if (it.code == UserEvent.EventCode.CODE_ILLEGAL_TOKEN) {
                    if (isForeground && filterUnhandledActivity(this@LiveneeqSingleFragmentActivity.localClassName)) {
                        tokenDialog?.show()
                    }

                    // When paused or stopped, the activity finishes instead of showing the dialog;
                    // login-flow activities are skipped in both branches.
                    if (!isForeground && filterUnhandledActivity(this@LiveneeqSingleFragmentActivity.localClassName)) {
                        finish()
                    }
                }

            })
        }
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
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

        // With no dot, lastIndexOf gives -1 and the whole name is used; e.g. ui.SetActivity
        // becomes SetActivity and is filtered out.
        val simpleName = name.subSequence(name.lastIndexOf(".") + 1, name.length)
        if (simpleName == "LaunchActivity" || simpleName == "AccountActivity" ||
                simpleName == "ProActivity" || simpleName == "ForgetPwdActivity" ||
                simpleName == "SetActivity") {
            return false
        }
        return true

    }
}
