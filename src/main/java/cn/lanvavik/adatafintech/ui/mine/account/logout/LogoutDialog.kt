/*
 * Confirmation dialog that runs a caller-supplied callback when its done button is pressed and
 * then closes. Callers build it with newInstance, which keeps the activity whose fragment manager
 * shows it, optionally set the callback with setOnClick, then call show().
 */
package cn.lanvavik.adatafintech.ui.mine.account.logout

import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.adatafintech.R

import kotlinx.android.synthetic.main.fragment_logout.*

import org.jetbrains.anko.onClick

/**
 * 退出登录
 */
class LogoutDialog : DialogFragment() {
    var instanceActivity: Activity? = null
    var isShowing: Boolean = false
    companion object {
        fun newInstance(_activity: Activity): LogoutDialog {
            val dialog= LogoutDialog()
            dialog.instanceActivity = _activity
            return dialog
        }
    }
    fun show() {
        // The isShowing flag blocks a second show while one is open, and a null activity, as after
        // onDetach, makes the call do nothing.
        if (!isShowing && instanceActivity != null) {
            isShowing = true
            show(instanceActivity!!.fragmentManager, "logoutDialog")
        }
    }
    override fun dismiss() {
        // Resetting the flag lets the same instance be shown again later.
        if (isShowing) isShowing = false
        super.dismiss()
    }

    var onClick: (() -> Unit)? = null
    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun setOnClick(_onClick: () -> Unit): LogoutDialog {
        onClick = _onClick
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_logout, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpEvent()
    }

    private fun setUpEvent() {
        doneBtn.onClick {
            // The callback runs before the dialog closes; with none set, the button only
            // dismisses.
            onClick?.invoke()
            dismiss()
        }

    }


    override fun onDetach() {
        // Dropping the activity reference here is what makes later show() calls ignored.
        instanceActivity = null
        super.onDetach()
    }

}
