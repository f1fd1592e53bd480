/*
 * Collects a user's company authentication (real name, company, position and a business-card
 * image) and submits it through AuthCompanyPresenter, which reports back through this fragment's
 * ViewInterface callbacks. The integer "from" argument picks the header, whether an existing
 * record is prefilled, and which submit path the done button runs. Name, company and position are
 * edited on a separate input screen and come back through onActivityResult. Submitting uploads a
 * new card image first and then creates or modifies the record with the returned URL. After
 * success, if the company has no admin, dialogs offer becoming admin or inviting one, and those
 * flows finish the activity.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.company.add

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.dto.AuthState
import cn.lanvavik.adatafintech.data.dto.InvestCom
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoAuthInput
import cn.lanvavik.adatafintech.ui.mine.auth.input.AuthInputFragment
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.util.PhotoTaker

import com.joanzapata.iconify.widget.IconTextView

import kotlin.properties.Delegates

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * Every view lookup goes through requireView(), which throws once the view is gone, so presenter
 * callbacks only work while the fragment's view exists.
 */
class AuthCompanyFragment : LiveneeqFragment(),AuthCompanyPresenter.ViewInterface {

    private val layoutRes = R.layout.fragment_auth_company

    override val layoutId: Int get() {
        return layoutRes
    }

    /**
     * Built at construction with this fragment as its view; besides submitting, it supplies
     * myInfo() for the default name.
     */
    var authPresenter: AuthCompanyPresenter = AuthCompanyPresenter(this)

    /**
     * Stays FROM_SET_PROFILE unless setUpView reads another value from the arguments; it is read
     * again on submit and in loadData.
     */
    var from = AuthCompanyActivity.FROM_SET_PROFILE;
    /**
     * Set to true only when initState prefills from modifyAuthCom; it makes the card optional in
     * checkParams and turns onUploadImageSucc into a modify call instead of a create.
     */
    var isEditable : Boolean = false; //是否可编辑
    /**
     * Record from the "authCom" argument; modify calls reuse its id, and reuse its card URL when
     * no new image is picked.
     */
    var modifyAuthCom : AuthCom? = null //修改集合
    /**
     * Source of companyName and companyId; set from the prefilled record, from FROM_DATA_ADD
     * arguments, or from the company input result.
     */
    var company : InvestCom? = null //选择的公司
    /**
     * Stays null until a photo is picked; a non-null value means submit must upload before
     * creating or modifying.
     */
    var cardBitmap : Bitmap? = null //名片图片


    var adminDialog: AlertDialog? = null
    /**
     * Delegates.notNull throws if read before assignment; these three are assigned only when
     * showAdminDialog first builds its dialog.
     */
    var adminView :View by Delegates.notNull()
    var adminBtn :TextView by Delegates.notNull()
    var inviteBtn :TextView by Delegates.notNull()

    var inviteDialog: AlertDialog? = null
    /**
     * Assigned only when showInviteDialog first builds its dialog.
     */
    var inviteView :View by Delegates.notNull()
    var sureBtn :TextView by Delegates.notNull()
    var inputET : EditText by Delegates.notNull()

    /**
     * Record returned by the last create or modify; the admin button sends its id to beAdmin.
     */
    var authComResult : AuthCom? = null

    /**
     * Order matters: setUpView loads from and modifyAuthCom from the arguments, and loadData
     * branches on them.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
        loadData()
    }

    private fun setUpView() {

        try {
            // A missing arguments bundle throws here and is caught, leaving from at
            // FROM_SET_PROFILE and modifyAuthCom null.
            from = arguments!!.getInt("from",AuthCompanyActivity.FROM_SET_PROFILE)
            modifyAuthCom = arguments!!.getParcelable<AuthCom>("authCom")
        }catch (e :Exception){

        }
        // FROM_SET_PROFILE shows the plain reHeader; the other known values show the custom header
        // with a caption; any other value shows neither.
        if (from == AuthCompanyActivity.FROM_SET_PROFILE){
            requireView().findViewById<View>(R.id.reHeader).visibility = View.VISIBLE
        }else if (from == AuthCompanyActivity.FROM_MY_PROFILE_ADD){
            showHeaderView("账号信息")
        }else if (from == AuthCompanyActivity.FROM_MY_PROFILE_MODIFY ){
            showHeaderView("账号信息")
        }else if (from == AuthCompanyActivity.FROM_AUTH_LIST_ADD){
            showHeaderView("个人认证")
        }else if (from == AuthCompanyActivity.FROM_AUTH_LIST_MODIFY ){
            showHeaderView("个人认证")
        }else if (from == AuthCompanyActivity.FROM_DATA_ADD){
            showHeaderView("公司")
        }

        // Default name from the presenter; initState overwrites it for prefilled records.
        requireView().findViewById<TextView>(R.id.nameTV).text = authPresenter.myInfo()?.realname
    }

    fun showHeaderView(from :String){
        // The icon token "{fa-angle-left}" is 15 characters, so the span from 15 covers only the
        // two spaces and the caption; for a four-character caption it runs from 15 to 21 at 13dp,
        // and the icon keeps the view's size.
        val spanStr = SpannableString("{fa-angle-left}  $from")
                spanStr.setSpan(
                        AbsoluteSizeSpan(13, true),
                        15,
                        spanStr.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
       requireView().findViewById<IconTextView>(R.id.backBtn).text = spanStr
        requireView().findViewById<IconTextView>(R.id.titleTV).text = "公司认证"
        requireView().findViewById<RelativeLayout>(R.id.myHeaderView).visibility = View.VISIBLE
    }

    private fun setUpEvent() {

        // Back closes the whole host activity, not just this fragment.
        requireView().findViewById<IconTextView>(R.id.backBtn).onClick {
            activity!!.finish()
        }

        requireView().findViewById<RelativeLayout>(R.id.nameBtn).onClick {
            // Opens the input screen with the current text; onActivityResult matches the same flag
            // as its request code.
            gotoAuthInput(activity!!, AuthInputFragment.FLAG_REQUEST_NAME,requireView().findViewById<TextView>(R.id.nameTV).text.toString())
        }

        requireView().findViewById<RelativeLayout>(R.id.companyBtn).onClick {
            gotoAuthInput(activity!!, AuthInputFragment.FLAG_REQUEST_COMPANY,requireView().findViewById<TextView>(R.id.companyTV).text.toString())
        }

        requireView().findViewById<RelativeLayout>(R.id.jobBtn).onClick {
            gotoAuthInput(activity!!, AuthInputFragment.FLAG_REQUEST_JOBNAME,requireView().findViewById<TextView>(R.id.positionTV).text.toString())
        }

        requireView().findViewById<RelativeLayout>(R.id.authLayout).onClick {

            // On success the picked bitmap replaces the placeholder and re-enables submit; a
            // failure changes nothing.
            PhotoTaker.showSelectDialogBothNormal(activity!!,1111,object : PhotoTaker.TakerCallback {
                override fun onSuccess(bitmap: Bitmap) {
                    cardBitmap = bitmap
                    requireView().findViewById<ImageView>(R.id.authImage).setImageBitmap(cardBitmap)
                    requireView().findViewById<ImageView>(R.id.authImage).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.authBg).visibility = View.GONE
                    changeModifyState(true)
                }

                override fun onFail() {

                }
            })
        }

        requireView().findViewById<TextView>(R.id.doneBtn).onClick {
            // Branches on from only after validation; for add flows on an unprefilled form
            // checkParams has already required a card, so cardBitmap is set. A prefilled data-add
            // form without a new card modifies its record with the stored card, as modify does.
            if (checkParams()){
                when (from){
                    AuthCompanyActivity.FROM_SET_PROFILE -> {
                        //注册流程提交
                        showWaitDialog()
                        authPresenter.uploadImage(cardBitmap!!)
                    }
                    AuthCompanyActivity.FROM_MY_PROFILE_ADD -> {
                        //我的流程添加
                        showWaitDialog()
                        authPresenter.uploadImage(cardBitmap!!)
                    }
                    AuthCompanyActivity.FROM_AUTH_LIST_ADD ->{
                        //认证列表添加
                        showWaitDialog()
                        authPresenter.uploadImage(cardBitmap!!)
                    }
                    AuthCompanyActivity.FROM_AUTH_LIST_MODIFY -> {
                        //修改
                        showWaitDialog()
                        // With a new image, the upload callback performs the modify using the new
                        // URL; without one, the record's existing card URL is sent directly.
                        if (cardBitmap != null) {
                            authPresenter.uploadImage(cardBitmap!!)
                        }else {
                            //只修改信息
                            authPresenter.modifyCompany(modifyAuthCom!!.id,modifyAuthCom!!.card,realname,companyName,companyId,position)
                        }
                    }
                    AuthCompanyActivity.FROM_MY_PROFILE_MODIFY ->{
                        showWaitDialog()
                        if (cardBitmap != null) {
                            authPresenter.uploadImage(cardBitmap!!)
                        }else {
                            //只修改信息
                            authPresenter.modifyCompany(modifyAuthCom!!.id,modifyAuthCom!!.card,realname,companyName,companyId,position)
                        }
                    }
                    AuthCompanyActivity.FROM_DATA_ADD ->{ showWaitDialog();if (cardBitmap != null) authPresenter.uploadImage(cardBitmap!!) else authPresenter.modifyCompany(modifyAuthCom!!.id,modifyAuthCom!!.card,realname,companyName,companyId,position)}
                }
            }
        }
    }

    /**
     * Only the two modify flows and FROM_DATA_ADD prefill; the other add flows keep an empty form
     * apart from the name.
     */
    private fun loadData() {
        when (from){
            AuthCompanyActivity.FROM_MY_PROFILE_MODIFY -> {
                initState()
            }
            AuthCompanyActivity.FROM_AUTH_LIST_MODIFY ->{
                initState()
            }
            AuthCompanyActivity.FROM_DATA_ADD ->{
                initState()
            }
        }
    }

    private fun initState() {


        // Prefilling marks the form editable, shows the stored card through ImageUtils, and
        // rebuilds company from the record so its id and name are resubmitted unless another
        // company is chosen.
        if (modifyAuthCom != null){
            isEditable = true
            requireView().findViewById<TextView>(R.id.nameTV).text = modifyAuthCom?.realname
            requireView().findViewById<TextView>(R.id.companyTV).text = modifyAuthCom?.companyName
            requireView().findViewById<TextView>(R.id.positionTV).text = modifyAuthCom?.position
            ImageUtils.getImage(requireView().findViewById<ImageView>(R.id.authImage),modifyAuthCom?.card)
            requireView().findViewById<ImageView>(R.id.authImage).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.authBg).visibility = View.GONE
            company = InvestCom(
                    modifyAuthCom!!.companyId,
                    modifyAuthCom!!.companyName,
                    modifyAuthCom!!.companyCode,
                    modifyAuthCom!!.companyShortName
            )
            // In review, every input is disabled. Approved or failed only relabels and disables
            // submit until a field changes and changeModifyState(true) re-enables it. Any other
            // status leaves the button alone.
            when (modifyAuthCom?.status){
                AuthState.AUTH_IN_REVIEW -> {
                    //审核中
                    requireView().findViewById<RelativeLayout>(R.id.authLayout).isEnabled = false
                    requireView().findViewById<RelativeLayout>(R.id.nameBtn).isEnabled = false
                    requireView().findViewById<RelativeLayout>(R.id.companyBtn).isEnabled = false
                    requireView().findViewById<RelativeLayout>(R.id.jobBtn).isEnabled = false
                    requireView().findViewById<TextView>(R.id.doneBtn).text = "正在审核中"
                    changeModifyState(false)
                }
                AuthState.AUTH_REVIEW_SUCC -> { requireView().findViewById<TextView>(R.id.doneBtn).text = "认证通过";changeModifyState(false)}
                AuthState.AUTH_REVIEW_FAIL ->  { requireView().findViewById<TextView>(R.id.doneBtn).text = "认证失败";changeModifyState(false)}
            }
        }else if (from == AuthCompanyActivity.FROM_DATA_ADD) {
            // Without a record, FROM_DATA_ADD takes the company id and name from arguments, with
            // empty code and short name.
            val id = arguments!!.getString("companyId")
            val name = arguments!!.getString("companyName")
            company = InvestCom(id, name, "", "")
            requireView().findViewById<TextView>(R.id.companyTV).text = name
        }
    }


    /**
     * These getters read the live screen text, trimmed, so validation and submit see what is
     * currently shown.
     */
    val realname: String
        get() = requireView().findViewById<TextView>(R.id.nameTV).text.toString().trim()

    val companyName: String
        get() = company?.name ?: ""

    val companyId: String
        get() = company?.id ?: ""

    val position: String
        get() = requireView().findViewById<TextView>(R.id.positionTV).text.toString().trim()

    /**
     * Checks run in order and stop at the first failure with a toast: card (only when not
     * prefilled), then name, company and position.
     */
    fun checkParams() :Boolean{
        Log.e("--提交审核结果-"," realname:$realname companyid:${companyId} company:${companyName}  position:$position")

        if (!isEditable && (cardBitmap == null)) {
            activity!!.toast("必须上传名片")
            return false
        }

        if (realname.isEmpty()){
            activity!!.toast("真实姓名不为空")
            return false
        }

        if (companyName.isEmpty()){
            activity!!.toast("公司名称不为空")
            return false
        }

        if (position.isEmpty()){
            activity!!.toast("公司职位不为空")
            return false
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results apply; each accepted result re-enables submit and resets its
        // label.
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                AuthInputFragment.FLAG_REQUEST_NAME ->{
                    requireView().findViewById<TextView>(R.id.nameTV).text = data?.getStringExtra("result")
                    changeModifyState(true)
                }
                AuthInputFragment.FLAG_REQUEST_COMPANY ->{
                    val investCom = data?.getParcelableExtra<InvestCom>("result")
                    if (investCom != null){
                        // A result with the same name keeps the current company object, id
                        // included; only a different name replaces it.
                        if(investCom.name != company?.name){
                            company = investCom
                        }
                        requireView().findViewById<TextView>(R.id.companyTV).text = company!!.name
                        changeModifyState(true)
                    }
                }

                AuthInputFragment.FLAG_REQUEST_JOBNAME ->{
                    requireView().findViewById<TextView>(R.id.positionTV).text = data?.getStringExtra("result")
                    changeModifyState(true)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Enabling also resets the label to submit; disabling keeps whatever label was set before.
     */
    fun changeModifyState(state :Boolean){
        requireView().findViewById<TextView>(R.id.doneBtn).isEnabled = state
        if(state){ requireView().findViewById<TextView>(R.id.doneBtn).text = "提交"}
    }

    /**
     * Unprefilled forms create a new authentication; prefilled ones modify modifyAuthCom's record
     * with the new card URL.
     */
    override fun onUploadImageSucc(url: String) {
        if (!isEditable){
            authPresenter.authCompany(url,realname,companyName,companyId,position)
        }else{
            authPresenter.modifyCompany(modifyAuthCom!!.id,url,realname,companyName,companyId,position)
        }
    }

    /**
     * Nothing resets here; in the code shown, the wait dialog is hidden only by showTips, onBeSucc
     * and onInvitedSucc.
     */
    override fun onUploadImageFail() {

    }

    /**
     * Broadcasts the change; with no admin it keeps the record for beAdmin, shows the admin dialog
     * and locks submit, otherwise it finishes the activity.
     */
    override fun onAuthCompanySucc(authCom: AuthCom) {
        UserEvent.sendModifyAuthComEvent()

        if (!authCom.hasAdmin){
            authComResult = authCom
            showAdminDialog()
            requireView().findViewById<TextView>(R.id.doneBtn).text = "正在审核"
            requireView().findViewById<TextView>(R.id.doneBtn).isEnabled = false
        }else {
            activity!!.finish()
        }

    }

    override fun onAuthCompanyFail() {

    }

    /**
     * Unlike create, the screen stays open and all inputs are locked even when an admin exists.
     * authComResult is set after showAdminDialog, but its buttons read it only on a later tap.
     */
    override fun onModifySucc(authCom: AuthCom) {
        UserEvent.sendModifyAuthComEvent()

        if (!authCom.hasAdmin){
            showAdminDialog()
        }
        authComResult = authCom
        requireView().findViewById<TextView>(R.id.doneBtn).text = "正在审核"
        requireView().findViewById<TextView>(R.id.doneBtn).isEnabled = false
        changeModifyState(false)
        requireView().findViewById<RelativeLayout>(R.id.authLayout).isEnabled = false
        requireView().findViewById<RelativeLayout>(R.id.nameBtn).isEnabled = false
        requireView().findViewById<RelativeLayout>(R.id.companyBtn).isEnabled = false
        requireView().findViewById<RelativeLayout>(R.id.jobBtn).isEnabled = false
    }

    override fun onModifyFail() {

    }
    /**
     * Hides the wait dialog before showing the presenter's message.
     */
    override fun showTips(msg: String) {
        hiddenWaitDialog()
        activity!!.toast(msg)
    }

    /**
     * Dismissing the invite dialog is harmless when it was never built, since the call is
     * null-safe.
     */
    override fun onBeSucc() {
        hideInviteDialog()
        hiddenWaitDialog()
        activity!!.finish()
    }

    override fun onBeFail() {

    }

    override fun onInvitedSucc() {
        hideInviteDialog()
        hiddenWaitDialog()
        activity!!.finish()
    }

    override fun onInvitedFail() {

    }

    /**
     * Built once and reused. Cancelling it (for example with back) finishes the activity. The
     * admin button calls beAdmin with authComResult's id, and invite swaps to the invite dialog.
     */
    fun showAdminDialog(){
        if (adminDialog == null){
            adminView = LayoutInflater.from(activity!!).inflate(R.layout.dialog_auth_be_admin,null);
            adminBtn = adminView.findViewById(R.id.adminBtn)
            inviteBtn = adminView.findViewById(R.id.inviteBtn)

            adminDialog = AlertDialog.Builder(activity!!).setView(adminView).setOnCancelListener {
                hideAdminDialog()
                activity!!.finish()
            }.show()

            adminBtn.onClick {
                hideAdminDialog()
                authPresenter.beAdmin(authComResult!!.id)
            }

            inviteBtn.onClick {
                hideAdminDialog()
                showInviteDialog()
            }

        }else { adminDialog?.show()  }
    }

    fun hideAdminDialog(){
        adminDialog?.dismiss()
    }


    /**
     * Built once and reused. The confirm button validates and sends inviteAdmin but leaves the
     * dialog open; onInvitedSucc dismisses it and finishes the activity.
     */
    fun showInviteDialog(){
        if(inviteDialog == null) {
            inviteView = LayoutInflater.from(activity!!).inflate(R.layout.dialog_auth_invite_admin,null);

            sureBtn = inviteView.findViewById(R.id.sureBtn)
            inputET = inviteView.findViewById(R.id.inputET)

            inviteDialog = AlertDialog.Builder(activity!!).setView(inviteView).setOnCancelListener {
                hideInviteDialog()
                activity!!.finish()
            }.show()

            sureBtn.onClick {
                val text = inputET.text.toString().trim()
                if (checkInput(text)){
                    authPresenter.inviteAdmin(text)
                }
            }
        }else { inviteDialog?.show()}
    }

    /**
     * Any text containing "@" passes as an email; otherwise only exactly 11 characters pass, with
     * no digit check, so "12345678901" passes and "1234" is rejected.
     */
    fun checkInput(text : String) :Boolean{
        if (text.isEmpty()){
            activity!!.toast("请输入电话或者邮箱")
            return false
        }else {
            if (text.contains("@")) {
                return true
            }else {
                if (text.length == 11){
                    return true
                }
                activity!!.toast("手机号码不正确!")
                return false
            }
        }
    }

    /**
     * Null-safe, so calling it before the dialog exists does nothing.
     */
    fun hideInviteDialog(){
        inviteDialog?.dismiss()
    }
}
