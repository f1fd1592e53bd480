/*
 * Shows a user's profile page, either the signed-in user's own page, which can be edited, or
 * another user's page, which offers follow and message actions. onViewCreated reads the arguments,
 * picks self or other mode and wires the clicks, then asks UserInfoPresenter for the user, and
 * onUserInfoSucc hands the result to updateView. In self mode, edit screens report back through
 * UserEvent on the bus, and the handler either patches fields in place or reloads from the server.
 * Follow actions go through ProfilePresenter, and its success callbacks update userBase or
 * selectAuthCom and then broadcast a UserEvent.
 */
package cn.lanvavik.adatafintech.ui.mine.profile.homepage

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.dto.InvestArea
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoAddress
import cn.lanvavik.adatafintech.ui.gotoAuthCompany
import cn.lanvavik.adatafintech.ui.gotoCompanyFollow
import cn.lanvavik.adatafintech.ui.gotoFans
import cn.lanvavik.adatafintech.ui.gotoFollow
import cn.lanvavik.adatafintech.ui.gotoInvestorArea
import cn.lanvavik.adatafintech.ui.gotoMessageSingle
import cn.lanvavik.adatafintech.ui.gotoModifyPhone
import cn.lanvavik.adatafintech.ui.mine.auth.company.add.AuthCompanyActivity
import cn.lanvavik.adatafintech.ui.mine.auth.investor.area.InvestorAreaFragment
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.ui.mine.profile.ProfilePresenter
import cn.lanvavik.adatafintech.ui.mine.profile.UserInfoPresenter
import cn.lanvavik.adatafintech.util.BundleCompat
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.util.PhotoTaker

import kotlinx.android.synthetic.main.fragment_my_profile.*

import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class UserInfoFragment : LiveneeqFragment(), ProfilePresenter.ViewInterface, UserInfoPresenter.ViewInterface {

    override val layoutId = R.layout.fragment_my_profile

    /**
     * Holds the cropped bitmap from the picker until the CODE_MODIFY_AVATAR event arrives, and
     * only then is it shown in avatarIV.
     */
    var avatarBitmap: Bitmap? = null

    var isSelf = false
    /**
     * Stays null until the first onUserInfoSucc, so the click handlers that check it do nothing
     * before the profile has loaded.
     */
    var userBase: User? = null

    /**
     * Shared by whichever card adapter is created; updateView refills it in place, so the adapter
     * keeps the same reference and notifyDataSetChanged picks up the new items.
     */
    val list: MutableList<AuthCom> = arrayListOf()
    var myCardAdapter: MyCardAdapter? = null
    var otherCardAdapter: OtherCardAdapter? = null
    /**
     * Company follow callbacks receive only an id, so this field ties each reply to the card that
     * was last tapped.
     */
    var selectAuthCom: AuthCom? = null

    val presenter = ProfilePresenter(this)
    val userInfoPresenter = UserInfoPresenter(this)

    /**
     * Both id and userFrom are overwritten from the fragment arguments in setUpView before any
     * request uses them.
     */
    var id = ""
    var userFrom = "User"
    /**
     * Reused buffer that is passed to the area picker, refilled from userBase.sws on each tap.
     */
    var areas: ArrayList<InvestArea> = ArrayList()

    /**
     * Order matters: setUpView sets id, isSelf and the adapter before setUpEvent branches on
     * isSelf and registers listeners on that adapter, and loadData needs id.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
        loadData()
    }

    private fun setUpView() {
        id = BundleCompat.getString(arguments, "id", "")
        userFrom = BundleCompat.getString(arguments, "userFrom", "")
        setReturnTitle(BundleCompat.getString(arguments, "from", ""))

        // Decided once here and never recomputed; it fixes the adapter, the enabled rows and which
        // listeners exist.
        isSelf = presenter.isMySelf(id)
        if (isSelf) {
            bottomLayout.visibility = View.GONE
            myCardAdapter = MyCardAdapter(list)
            recyclerView.adapter = myCardAdapter
        } else {
            // The area, address and phone rows get click listeners only in self mode, so they are
            // disabled when viewing someone else.
            areaBtn.isEnabled = false
            addressBtn.isEnabled = false
            phoneBtn.isEnabled = false
            bottomLayout.visibility = View.VISIBLE
            otherCardAdapter = OtherCardAdapter(list)
            recyclerView.adapter = otherCardAdapter
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        header.attachTo(recyclerView)
    }

    private fun setUpEvent() {
        returnButton.onClick { activity.finish() }

        // Each list screen gets "账号信息" as its return title plus this profile's id and userFrom.
        followBtn.onClick { activity.gotoFollow("账号信息", id, userFrom) }
        companyBtn.onClick { activity.gotoCompanyFollow("账号信息", id, userFrom) }
        fansBtn.onClick { activity.gotoFans("账号信息", id, userFrom) }

        fBtn.onClick {
            // True only when userBase is loaded and isMeFollow is false; if it is loaded and
            // already followed, the else branch unfollows, and before loading nothing is sent.
            if (userBase?.isMeFollow?.not() ?: false) {
                if (userBase != null) {
                    presenter.followPerson(userBase!!.id, userBase?.userFrom ?: "User")
                }
            } else if (userBase != null) {
                presenter.unfollowUser(userBase!!.id, userBase?.userFrom ?: "User")
            }
        }
        msgBtn.onClick {
            // receiveMsgType decides who may be messaged: "1" anyone, "2" only if they follow the
            // current user, "3" only if the current user follows them; any other value, or a
            // failed check, does nothing. The name shown is realname, else nickname, else "匿名".
            if (userBase != null) {
                when (userBase?.receiveMsgType) {
                    "1" -> {
                        activity.gotoMessageSingle(IMUser(userBase!!.id, userBase!!.realname.takeUnless { it.isNullOrEmpty() } ?: userBase!!.nickname.takeUnless { it.isNullOrEmpty() } ?: "匿名",userBase!!.avatar,userBase!!.userFrom,userBase!!.isIdentified))
                    }
                    "2" -> {
                        if (userBase?.isHimfollowMe ?: false) {
                            activity.gotoMessageSingle(IMUser(userBase!!.id, userBase!!.realname.takeUnless { it.isNullOrEmpty() } ?: userBase!!.nickname.takeUnless { it.isNullOrEmpty() } ?: "匿名",userBase!!.avatar,userBase!!.userFrom,userBase!!.isIdentified))
                        }
                    }
                    "3" -> {
                        if (userBase?.isMeFollow ?: false) {
                            activity.gotoMessageSingle(IMUser(userBase!!.id, userBase!!.realname.takeUnless { it.isNullOrEmpty() } ?: userBase!!.nickname.takeUnless { it.isNullOrEmpty() } ?: "匿名",userBase!!.avatar,userBase!!.userFrom,userBase!!.isIdentified))
                        }
                    }
                }
            }
        }

        if (isSelf) {
            avatarIV.onClick {

                // The picker crops the image; on success the bitmap is kept and uploaded, and on
                // failure nothing changes.
                PhotoTaker.showSelectDialogBothNeedCrop(
                        activity,
                        32316,
                        object : PhotoTaker.TakerCallback {
                            override fun onSuccess(bitmap: Bitmap) {
                                avatarBitmap = bitmap
                                // Stored before uploading so the avatar event handler can display
                                // it once onAvatarSucc broadcasts.
                                presenter.uploadAvatar(avatarBitmap!!)
                            }

                            override fun onFail() {

                            }
                        }
                )
            }


            myCardAdapter?.setAddListener {
                activity.gotoAuthCompany(AuthCompanyActivity.FROM_MY_PROFILE_ADD,null)
            }

            areaBtn.onClick {
                // When sws is null the buffer keeps whatever it held from an earlier tap.
                if (userBase?.sws != null) {
                    areas.clear()
                    userBase?.sws?.let { areas.addAll(it) }
                }
                activity.gotoInvestorArea(InvestorAreaFragment.FLAG_MODIFY_AREA, areas)
            }
            addressBtn.onClick {
                activity.gotoAddress(userBase?.province ?: "", userBase?.city ?: "", userBase?.address ?: "")
            }
            phoneBtn.onClick {
                activity.gotoModifyPhone()
            }

            myCardAdapter?.setOnItemClick {

                activity.gotoAuthCompany(AuthCompanyActivity.FROM_MY_PROFILE_MODIFY, it)
            }

            // Subscribed only in self mode. Events that change counts or cards reload from the
            // server, while area, address and phone are patched locally without a request.
            bus(this) {
                subscribe(UserEvent::class.java) {
                    when (it.code) {
                        UserEvent.EventCode.CODE_MODIFY_PROFILE -> {
                            loadData()
                        }
                        UserEvent.EventCode.CODE_MODIFY_AVATAR -> {
                            avatarIV.imageBitmap = avatarBitmap
                        }
                        UserEvent.EventCode.CODE_AUTH -> {
                            loadData()
                        }
                        UserEvent.EventCode.CODE_MODIFY_AREA -> {
                            it.data?.let {
                                // Assumes the event carries a list of InvestArea; the old list is
                                // cleared and then replaced by this reference.
                                val areaList = it as MutableList<InvestArea>
                                areaTV.text = filterAreas(areaList)
                                userBase?.sws?.clear()
                                userBase?.sws = areaList
                            }
                        }
                        UserEvent.EventCode.CODE_MODIFY_ADDRESS -> {
                            // Expects at least three strings in the order province, city, address;
                            // the label joins them with no separator.
                            val result = it.data as Array<String>
                            addressTV.text = result[0] + result[1] + result[2]
                            userBase?.province = result[0]
                            userBase?.city = result[1]
                            userBase?.address = result[2]
                        }
                        UserEvent.EventCode.CODE_MODIFY_PHONE -> {
                            phoneTV.text = it.data.toString()
                            userBase?.phone = it.data.toString()
                        }
                        UserEvent.EventCode.CODE_MODIFY_FOLLOW -> {
                            loadData()
                        }
                        UserEvent.EventCode.CODE_MODIFY_FOLLOW_COM -> {
                            loadData()
                        }
                        UserEvent.EventCode.CODE_MODIFY_FAN -> {
                            loadData()
                        }


                    }
                }
            }
        } else {
            // In other mode a card's follow or remove tap remembers the card and sends only its
            // companyId.
            otherCardAdapter?.setOnFollowItemClick {
                selectAuthCom = it
                presenter.followCom(it.companyId)
            }
            otherCardAdapter?.setOnRemoveItemClick {
                selectAuthCom = it
                presenter.unfollowCom(it.companyId)
            }
        }
    }

    fun loadData() {
        userInfoPresenter.userInfo(id, userFrom)
    }

    /**
     * Name uses realname when it is non-empty, otherwise nickname, even if that is empty too.
     */
    fun updateView(userBaseRes: User) {
        userBase = userBaseRes
        ImageUtils.getAvatar(avatarIV, userBaseRes.avatar)
        if (userBaseRes.realname.isNotEmpty()) {
            nameTV.text = userBaseRes.realname
        } else {
            nameTV.text = userBaseRes.nickname
        }

        // A null phone shows "暂无"; the address below shows "暂无" only when all three parts join to
        // an empty string.
        phoneTV.text = userBaseRes.phone ?: "暂无"
        follCount.text = userBaseRes.followCount
        comCount.text = userBaseRes.followCompanycount
        fansCount.text = userBaseRes.fansCount

        val tempAddress = userBaseRes.province+userBaseRes.city+userBaseRes.address
        if (tempAddress.isEmpty()) addressTV.text = "暂无" else addressTV.text = tempAddress
        avatarIV.setIsAuth(userBaseRes.isIdentified)
        areaTV.text = filterAreas(userBaseRes.sws)

        // Button text and colour mirror isMeFollow; onFollowSucc and onUnfollowSucc apply the same
        // two states.
        if (userBaseRes.isMeFollow) {
            fBtn.text = "已关注"
            fBtn.textColor = ContextCompat.getColor(activity, R.color.gray_edit_hint)
        } else {
            fBtn.text = "关注"
            fBtn.textColor = ContextCompat.getColor(activity, R.color.blue)
        }

        // 更新列表
        if (isSelf) {
            // Both branches refill the same list, and only the adapter built for the current mode
            // is non-null.
            list.clear()
            list.addAll(userBaseRes.authComs)
            myCardAdapter?.notifyDataSetChanged()
        } else {
            list.clear()
            list.addAll(userBaseRes.authComs)
            otherCardAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Joins area names with "/", then drops the trailing slash: for names A and B the builder
     * holds "A/B/" and the result is "A/B". Null or empty input gives "暂无".
     */
    fun filterAreas(list: List<InvestArea>?): String {
        if (list == null || list.isEmpty()) return "暂无"
        val strBuilder = StringBuilder()
        for (area in list) {
            strBuilder.append(area.name+"/")
        }
        return strBuilder.substring(0,strBuilder.length-1)
    }

    /**
     * Replaces userBase.id with the returned id, marks it followed and broadcasts it; the !!
     * relies on fBtn only calling the presenter once userBase is loaded.
     */
    override fun onFollowSucc(id: String) {
        fBtn.text = "已关注"
        userBase?.id = id
        userBase?.isMeFollow = true
        UserEvent.sendModifyFollowEvent(userBase!!)
        fBtn.textColor = ContextCompat.getColor(activity, R.color.gray_edit_hint)
    }

    /**
     * A failed follow leaves the button and userBase unchanged.
     */
    override fun onFollowFail() {
    }

    /**
     * Mirror of onFollowSucc: stores the returned id, clears isMeFollow, broadcasts, then restores
     * the blue "关注" state.
     */
    override fun onUnfollowSucc(id: String) {
        fBtn.text = "关注"
        userBase?.id = id
        userBase?.isMeFollow = false
        UserEvent.sendModifyFollowEvent(userBase!!)
        fBtn.textColor = ContextCompat.getColor(activity, R.color.blue)
    }

    override fun onUnfollowFail() {
    }

    /**
     * The broadcast reaches this fragment's own subscriber in self mode, which then shows
     * avatarBitmap.
     */
    override fun onAvatarSucc() {
        UserEvent.sendAvatarEvent()
    }

    override fun onAvatarFail() {
        activity.toast("上传头像失败")
    }

    override fun onUpdateProfileSucc() {
    }

    override fun onUpdateProfileFail() {
    }

    override fun onUnreadMsg(count: Int) {

    }

    /**
     * Entry point for every load, including the reloads triggered by bus events.
     */
    override fun onUserInfoSucc(result: User) {
        updateView(result)
    }

    override fun onUserInfoFail() {
    }

    /**
     * Updates the remembered card with the returned id and follow state, asks the adapter to
     * redraw it, then broadcasts it to other screens.
     */
    override fun onFollowComSucc(id: String) {
        selectAuthCom?.companyId = id
        selectAuthCom?.isMeFollowing = true
        otherCardAdapter?.itemChangeState(selectAuthCom)
        selectAuthCom?.let { UserEvent.sendModifyFollowComEvent(it) }
    }

    override fun onFollowComFail() {
    }

    /**
     * Same as onFollowComSucc but clears isMeFollowing on the remembered card.
     */
    override fun onUnfollowComSucc(id: String) {
        selectAuthCom?.companyId = id
        selectAuthCom?.isMeFollowing = false
        otherCardAdapter?.itemChangeState(selectAuthCom)
        selectAuthCom?.let { UserEvent.sendModifyFollowComEvent(it) }
    }

    override fun onUnfollowComFail() {
    }

    override fun showTips(msg: String) {
    }
}
