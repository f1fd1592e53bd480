/*
 * Base fragment that adds the same small-font return title as the activity base, plus a loading
 * dialog. The dialog is created lazily, reused on every showWaitDialog call and dismissed by
 * hiddenWaitDialog.
 */
package cn.lanvavik.adatafintech.common

import android.app.ProgressDialog
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView
import cn.nekocode.kotgo.component.presentation.BaseFragment
import cn.lanvavik.adatafintech.R

abstract class LiveneeqFragment : BaseFragment() {

    fun setReturnTitle(title: String) {
        // view is null before the fragment's layout exists or after it is destroyed, and then
        // nothing is set.
        val titleView = view?.findViewById(R.id.title_return) as? TextView
        if (titleView != null) {
            val spanStr = SpannableString("{fa-angle-left}  " + title)
            spanStr.setSpan(AbsoluteSizeSpan(13, true), 15, spanStr.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            titleView.text = spanStr
        }

    }

    fun showWaitDialog() {
        // The first call creates the dialog with the host activity and its message; later calls
        // only show it again.
        if (waitDialog == null) {
            waitDialog = ProgressDialog(activity)
            waitDialog?.setMessage("正在加载...")
            waitDialog?.show()
        } else {
            waitDialog?.show()
        }
    }

    fun hiddenWaitDialog() {
        waitDialog?.dismiss()
    }

    var waitDialog: ProgressDialog? = null
}
