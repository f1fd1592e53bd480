/*
 * Settings fragment that also acts as the view for LogoutPresenter. After the view is created, it
 * sets the titles and wires three buttons. Return closes the activity, logout shows a wait dialog
 * and starts the presenter's logout, and update runs UpdateHelper.check. The presenter later calls
 * onLogout, which dismisses the dialog and moves to the account screen.
 */
package cn.lanvavik.adatafintech.ui.mine.set

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoAccount
import cn.lanvavik.adatafintech.update.UpdateHelper

import com.joanzapata.iconify.widget.IconTextView

import java.lang.ref.WeakReference

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 *  des：设置Fragment
 */
class SetFragment : LiveneeqFragment(), LogoutPresenter.ViewInterface {
    override val layoutId: Int = R.layout.fragment_set
    /**
     * Created with the fragment itself as its view, so presenter callbacks land on this instance.
     */
    val logoutPresenter = LogoutPresenter(this)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        setReturnTitle("我")
        view.findViewById<IconTextView>(R.id.titleText).text = "设置"
    }

    private fun setUpEvent() = view.run {
        findViewById<IconTextView>(R.id.returnButton).onClick {
            activity.finish()
        }

        findViewById<TextView>(R.id.logoutBtn).onClick {
            // The dialog shown here is dismissed in onLogout or showTips.
            showWaitDialog()
            logoutPresenter.loginOut()
        }

        findViewById<RelativeLayout>(R.id.updateBtn).onClick {
            UpdateHelper.check(WeakReference(activity)) {
                // The callback is moved onto the UI thread before showing the toast, unless the
                // screen has gone meanwhile.
                activity?.runOnUiThread {
                    // A toast appears only when the callback's flag is false; a true flag shows
                    // nothing here.
                    if(!it){
                        activity.toast("已经是最新版本了")
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onLogout() {
        hiddenWaitDialog()
        UserEvent.sendLogout()
        gotoAccount(activity)
        activity.finish()
    }

    override fun showTips(msg: String) {
        hiddenWaitDialog()
    }
}
