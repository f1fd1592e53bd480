/*
 * Shows three mutually exclusive message-receive options, loads the current one when the view is
 * created and asks the presenter for an update when the user taps a different one. The view
 * callbacks refreshSetting, onLoadSettingFail and onUpdateSetting receive the presenter's results,
 * and the wait-dialog callbacks map to the base fragment's dialog. receiveType holds the option
 * last marked by checkSetting, so a tap on the already marked option sends nothing. The all option
 * is marked by setUpView before any load, which matches the field's starting value.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.MessageSetting

import com.joanzapata.iconify.widget.IconTextView

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class MessageSetFragment : LiveneeqFragment(), MessageSetPresenter.ViewInterface {
    override val layoutId = R.layout.fragment_message_set

    val presenter = MessageSetPresenter(this)

    /**
     * It starts as the all option to match the marks setUpView draws. Only checkSetting changes
     * it, after a result arrives, not when a button is tapped.
     */
    var receiveType = MessageSetting.RECEIVE_TYPE_ALL

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()

        // Loading after setUpView and setUpEvent means the default marks are drawn first and are
        // then replaced when refreshSetting arrives.
        presenter.loadMessageSetting()
    }

    private fun setUpView() {
        setReturnTitle("消息")
        requireView().findViewById<IconTextView>(R.id.titleText).text = "私信设置"

        requireView().findViewById<TextView>(R.id.allText).isSelected = true
        requireView().findViewById<ImageView>(R.id.allImage).visibility = View.VISIBLE
    }

    private fun setUpEvent() {
        requireView().findViewById<IconTextView>(R.id.returnButton).onClick {
            activity.finish()
        }
        requireView().findViewById<RelativeLayout>(R.id.allPeopleBtn).onClick {
            if (receiveType != MessageSetting.RECEIVE_TYPE_ALL) {
                presenter.updateMessageSetting(MessageSetting.RECEIVE_TYPE_ALL)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.onlyFollowersBtn).onClick {
            if (receiveType != MessageSetting.RECEIVE_TYPE_FOLLOWERS) {
                presenter.updateMessageSetting(MessageSetting.RECEIVE_TYPE_FOLLOWERS)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.onlyFollowingBtn).onClick {
            if (receiveType != MessageSetting.RECEIVE_TYPE_FOLLOWING) {
                presenter.updateMessageSetting(MessageSetting.RECEIVE_TYPE_FOLLOWING)
            }
        }
    }

    /**
     * A value matching none of the three options falls through the when, so the current marks and
     * receiveType stay unchanged.
     */
    override fun refreshSetting(receiveType: Int) {
        when (receiveType) {
            MessageSetting.RECEIVE_TYPE_ALL -> checkSetting(MessageSetting.RECEIVE_TYPE_ALL)
            MessageSetting.RECEIVE_TYPE_FOLLOWING -> checkSetting(MessageSetting.RECEIVE_TYPE_FOLLOWING)
            MessageSetting.RECEIVE_TYPE_FOLLOWERS -> checkSetting(MessageSetting.RECEIVE_TYPE_FOLLOWERS)
        }
    }

    override fun onLoadSettingFail(message: String, error: Throwable) {
        activity.toast(message)
    }

    /**
     * Only a toast is shown here, because the marks change only through refreshSetting; a
     * successful update shows in the options only when refreshSetting is called.
     */
    override fun onUpdateSetting(success: Boolean) {
        val message = if (success) "设置成功" else "设置失败"
        activity.toast(message)
    }

    /**
     * The message argument is ignored, and the base dialog is shown without it.
     */
    override fun showWaitDialog(message: String) {
        super.showWaitDialog()
    }

    override fun hideWaitDialog() {
        super.hiddenWaitDialog()
    }

    /**
     * Sets receiveType and then marks one option: its text is selected and its image shown, while
     * the other two are deselected and hidden. For example, RECEIVE_TYPE_FOLLOWING selects
     * followingText and shows only followingImage.
     */
    private fun checkSetting(receiveType: Int) {
        this.receiveType = receiveType
        if (receiveType == MessageSetting.RECEIVE_TYPE_ALL) {
            requireView().findViewById<TextView>(R.id.allText).isSelected = true
            requireView().findViewById<TextView>(R.id.followersText).isSelected = false
            requireView().findViewById<TextView>(R.id.followingText).isSelected = false

            requireView().findViewById<ImageView>(R.id.allImage).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.followersImage).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.followingImage).visibility = View.GONE
        } else if (receiveType == MessageSetting.RECEIVE_TYPE_FOLLOWING) {
            requireView().findViewById<TextView>(R.id.allText).isSelected = false
            requireView().findViewById<TextView>(R.id.followersText).isSelected = false
            requireView().findViewById<TextView>(R.id.followingText).isSelected = true

            requireView().findViewById<ImageView>(R.id.allImage).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.followersImage).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.followingImage).visibility = View.VISIBLE
        } else if (receiveType == MessageSetting.RECEIVE_TYPE_FOLLOWERS) {
            requireView().findViewById<TextView>(R.id.allText).isSelected = false
            requireView().findViewById<TextView>(R.id.followersText).isSelected = true
            requireView().findViewById<TextView>(R.id.followingText).isSelected = false

            requireView().findViewById<ImageView>(R.id.allImage).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.followersImage).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.followingImage).visibility = View.GONE
        }
    }
}
