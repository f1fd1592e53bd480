/*
 * Shows the signed-in user's header and unread message count, with links to the profile, message,
 * relation, auth, feedback and settings screens. The first load asks for the user's own info. Once
 * a user is known, reloads fetch that user by id and userFrom. Reloads are triggered by login or
 * profile events and by the tab becoming visible again; message changes refresh only the count.
 */
package cn.lanvavik.adatafintech.ui.mine

import android.os.Bundle
import android.view.View
import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.event.IMMessageEvent
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoAuthManager
import cn.lanvavik.adatafintech.ui.gotoFeedback
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.gotoMessageList
import cn.lanvavik.adatafintech.ui.gotoRelation
import cn.lanvavik.adatafintech.ui.gotoSet
import cn.lanvavik.adatafintech.ui.mine.profile.UserInfoPresenter
import cn.lanvavik.adatafintech.util.ImageUtils
import kotlinx.android.synthetic.main.fragment_mine.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * 我
 */
class MineFragment : LiveneeqFragment(), UserInfoPresenter.ViewInterface {
    override val layoutId = R.layout.fragment_mine

    val presenter = UserInfoPresenter(this)
    var user: User? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpEvent()
        presenter.myInfo()
        presenter.unreadMessageCount()
    }

    private fun setUpEvent() {
        // The header and relation clicks do nothing until the profile has loaded and user is set.
        headerLayout.onClick {
            user?.let { activity!!.gotoHomepage("我", it.id, it.userFrom) }
        }
        messageBtn.onClick { activity!!.gotoMessageList() }
        relationBtn.onClick {
            user?.let { activity!!.gotoRelation(it.id, it.userFrom) }
        }
        authBtn.onClick { activity!!.gotoAuthManager() }
        feedbackBtn.onClick { activity!!.gotoFeedback() }
        setBtn.onClick { activity!!.gotoSet() }

        bus {
            subscribe(UserEvent::class.java) {
                // Login, profile changes and avatar changes trigger a reload; other user events,
                // logout included, are ignored here.
                when (it.code) {
                    UserEvent.EventCode.CODE_LOGIN,
                    UserEvent.EventCode.CODE_MODIFY_PROFILE,
                    UserEvent.EventCode.CODE_MODIFY_AVATAR -> loadData()
                }
            }
        }
        IMMessageEvent.subscribeMessageChange(this) {
            presenter.unreadMessageCount()
        }
    }

    fun loadData() {
        val u = user
        // Before the first profile arrives there is no id, so the own-info call is used.
        if (u == null) presenter.myInfo() else presenter.userInfo(u.id, u.userFrom)
        presenter.unreadMessageCount()
    }

    /**
     * Called when the hosting activity shows or hides this tab; coming back into view refreshes
     * both the profile and the count.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) loadData()
    }

    override fun onUserInfoSucc(result: User) {
        user = result
        ImageUtils.getAvatar(avatarIV, result.avatar)
        avatarIV.setIsAuth(result.isIdentified)
        // An empty or missing real name falls back to the nickname.
        nameTV.text = if (result.realname.isNullOrEmpty()) result.nickname else result.realname
    }

    override fun onUserInfoFail() {
    }

    override fun onUnreadMsg(count: Int) {
        unreadTV.text = count.toString()
        // A count of zero hides the badge and frees its space.
        unreadTV.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    override fun showTips(msg: String) {
        activity?.toast(msg)
    }
}
