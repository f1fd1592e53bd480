/*
 * Collects feedback text and submits it through FeedbackPresenter, which reports back through the
 * ViewInterface callbacks. The submit button is enabled only while the text is non-blank. Tapping
 * it shows a wait dialog and sends the trimmed text. On success the presenter calls onSuccess,
 * which finishes the activity, and then showTips, which shows a toast and hides the dialog. On
 * failure onFail does nothing, and showTips still hides the dialog.
 */
package cn.lanvavik.adatafintech.ui.mine.feedback

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.util.UIEvents

import com.joanzapata.iconify.widget.IconTextView

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class FeedbackFragment : LiveneeqFragment(),FeedbackPresenter.ViewInterface {
    override val layoutId: Int
        get() = R.layout.fragment_feedback
    val presenter  = FeedbackPresenter(this)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        setReturnTitle("我")
        view!!.findViewById<IconTextView>(R.id.titleText).text = "反馈"
    }
    private fun setUpEvent() {
        view!!.findViewById<IconTextView>(R.id.returnButton).onClick {
            activity!!.finish()
        }

        view!!.findViewById<TextView>(R.id.doneBtn).onClick {
       showWaitDialog()
       presenter.feedback(content)
        }

        // Runs on each text change and is bound to this fragment's lifecycle. Input of only
        // whitespace keeps the button disabled.
        bindLifecycle(UIEvents.text(view!!.findViewById<EditText>(R.id.feedbackET)), this).subscribe {
            if(it.length == 0 || it.isBlank()){
                view!!.findViewById<TextView>(R.id.doneBtn).isEnabled = false
            }else{
                view!!.findViewById<TextView>(R.id.doneBtn).isEnabled = true
            }
        }
    }

    val content: String get() = view!!.findViewById<EditText>(R.id.feedbackET).text.toString().trim()


    override fun onSuccess() {
       activity!!.finish()
    }

    override fun onFail() {
    }

    override fun showTips(msg: String) {
        activity!!.toast(msg)
        hiddenWaitDialog()
    }
}
