/*
 * Runs the investor authentication form, which collects a business-card photo, followed areas, an
 * investment scope and investment cases, and submits them through AuthInPresenter. On creation the
 * view, then the listeners, are set up, and the existing record is requested. When
 * onRequestAuthSucc delivers that record it fills the shared fields and lists and switches the
 * form into edit mode. Child screens return their picks through onActivityResult, which writes
 * into the same fields and enables the submit button. Submitting uploads the card first when one
 * was picked, and onUploadImageSucc then sends either the add request or the modify request.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.investor

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.AuthInvestor
import cn.lanvavik.adatafintech.data.dto.AuthState
import cn.lanvavik.adatafintech.data.dto.InvestArea
import cn.lanvavik.adatafintech.data.dto.InvestCase
import cn.lanvavik.adatafintech.ui.gotoInvestorArea
import cn.lanvavik.adatafintech.ui.gotoInvestorCase
import cn.lanvavik.adatafintech.ui.gotoInvestorRange
import cn.lanvavik.adatafintech.ui.mine.auth.investor.area.InvestorAreaFragment
import cn.lanvavik.adatafintech.ui.mine.auth.investor.case_.InvestorCaseActivity
import cn.lanvavik.adatafintech.ui.mine.auth.investor.scope.InvestorRangeActivity
import cn.lanvavik.adatafintech.ui.mine.auth.investor.scope.InvestorRangeFragment
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.util.PhotoTaker

import kotlinx.android.synthetic.main.fragment_auth_investor.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class AuthInAddFragment : LiveneeqFragment(), AuthInPresenter.ViewInterface {
    override val layoutId = R.layout.fragment_auth_investor

    /**
     * setUpView must run before setUpEvent because the adapter listeners are attached through
     * adapter?; in the reverse order the adapter is still null and those listeners would silently
     * never be set.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
        loadData()
    }

    var adapter: InvestorCaseAdapter? = null
    var cardBitmap: Bitmap? = null
    /**
     * Starts false and becomes true only in onRequestAuthSucc; it decides between the add flow and
     * the modify flow on submit and in onUploadImageSucc.
     */
    var isEditable = false
    /**
     * The loaded record; its id is sent when an edited form is submitted without a new card.
     */
    var modifyInvestor: AuthInvestor? = null
    val investAreas = ArrayList<InvestArea>()
    val investCases: MutableList<InvestCase> = arrayListOf<InvestCase>()
    val presenter = AuthInPresenter(this)
    /**
     * Defaults to "1", which onRequestAuthSucc shows as the low range label.
     */
    var investorScope = "1"

    private fun setUpView() {
        adapter = InvestorCaseAdapter(investCases)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        header.attachTo(recyclerView)
    }

    private fun setUpEvent() {
        areaBtn.onClick {
            // The current selections are passed along so the picker can show them.
            gotoInvestorArea(activity, InvestorAreaFragment.FLAG_ADD_AREA, investAreas)
        }
        scopeBtn.onClick {
            gotoInvestorRange(activity, InvestorRangeActivity.FLAG_RANGE, investorScope)
        }
        authLayout.onClick {
            // On success the picked bitmap is kept for upload, the preview replaces the
            // placeholder, and submit is enabled.
            PhotoTaker.showSelectDialogBothNormal(activity, 1111, object : PhotoTaker.TakerCallback {
                override fun onSuccess(bitmap: Bitmap) {
                    cardBitmap = bitmap
                    authImage.setImageBitmap(bitmap)
                    authImage.visibility = View.VISIBLE
                    authBg.visibility = View.GONE
                    changeModifyState(true)
                }

                override fun onFail() {
                }
            })
        }
        adapter?.setOnItemClick {
            gotoInvestorCase(activity, InvestorCaseActivity.FLAG_REQUEST_DATA, it)
        }
        adapter?.setAddListener {
            // The blank case has an empty id, which makes addInvestCase append it rather than
            // replace an existing entry.
            gotoInvestorCase(activity, InvestorCaseActivity.FLAG_REQUEST_DATA, InvestCase("", "", "", "", ""))
        }
        // Add mode: checkParams has already guaranteed a card, so it is uploaded first. Edit mode:
        // a new card is uploaded first, otherwise the modify request goes out directly. If
        // modifyInvestor is null, nothing is sent.
        doneBtn.onClick {
            if (checkParams()) {
                if (!isEditable) {
                    showWaitDialog()
                    presenter.uploadImage(cardBitmap!!)
                } else {
                    if (cardBitmap != null) {
                        showWaitDialog()
                        presenter.uploadImage(cardBitmap!!)
                    } else {
                        if (modifyInvestor != null) {
                            showWaitDialog()
                            presenter.modifyInvestor(modifyInvestor!!.card, getArea(), getScope(), getCase())
                        }
                    }
                }

            }
        }
    }

    private fun loadData() {
        presenter.requestInvestor()
    }

    /**
     * Joins the area ids with commas and strips the trailing one, e.g. ids 3 and 7 give "3,7," and
     * then "3,7".
     */
    fun getArea(): String {
        if (investAreas.isEmpty()) {
            return ""
        }

        var areaId = ""
        investAreas.forEach {
            areaId += "${it.id},"
        }

        return areaId.substring(0, areaId.length - 1)
    }

    fun getScope(): String {
        return investorScope
    }

    /**
     * Each case becomes company#time#scope万#detail, with the year character in time turned into
     * "-" and the month character dropped.
     */
    fun getCase(): List<String> {
        val result = arrayListOf<String>()
        investCases.forEach {
            result.add("${it.company}#${it.time.replace("年", "-").replace("月", "")}#${it.scope}万#${it.detail}")
        }
        return result
    }

    /**
     * Checks run in order and stop at the first failure with a toast; the card is required only in
     * add mode, because edit mode already has one on the server.
     */
    fun checkParams(): Boolean {
        if (!isEditable && cardBitmap == null) {
            activity.toast("必须上传名片")
            return false
        }
        if (getArea().isEmpty()) {
            activity.toast("必须选择关注领域")
            return false
        }
        if (getScope().isEmpty()) {
            activity.toast("必须选择投资范围")
            return false
        }
        if (getCase().isEmpty()) {
            activity.toast("必须输入投资案例")
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are handled only on RESULT_OK, and each branch assumes data carries its extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == InvestorAreaFragment.FLAG_ADD_AREA) {
                investAreas.clear()
                investAreas.addAll(data!!.getParcelableArrayListExtra("areas"))
                var area = ""
                investAreas.forEach {
                    // This label keeps a trailing "/", unlike filterAreas.
                    area += "${it.name}/"
                }
                areaTV.text = area
                changeModifyState(true)
            } else if (requestCode == InvestorCaseActivity.FLAG_REQUEST_DATA) {
                changeModifyState(true)
                val ic: InvestCase = data!!.getParcelableExtra("case")
                addInvestCase(ic)
            } else if (requestCode == InvestorRangeActivity.FLAG_RANGE) {
                changeModifyState(true)
                // Only the three known scope constants update the label; any other value is stored
                // but leaves the old text.
                investorScope = data!!.getStringExtra("range")
                if (investorScope == InvestorRangeFragment.SCOPE_LOW) {
                    scopeTV.text = getString(R.string.investor_range_low)
                }
                if (investorScope == InvestorRangeFragment.SCOPE_MID) {
                    scopeTV.text = getString(R.string.investor_range_mid)
                }
                if (investorScope == InvestorRangeFragment.SCOPE_HIGHT) {
                    scopeTV.text = getString(R.string.investor_range_hight)
                }
            }
        }
    }

    /**
     * Passing false only disables the button and leaves its text alone, so callers set the text
     * they want first.
     */
    fun changeModifyState(state: Boolean) {
        doneBtn.isEnabled = state
        if (state) {
            doneBtn.text = "提交"
        }
    }

    fun addInvestCase(ic: InvestCase) {
        // An empty id marks a new case: it gets the current list size as its id, so with 2 cases
        // it becomes "2" at index 2, and ids track list positions.
        if (ic.id.length == 0) {
            ic.id = investCases.size.toString()
            investCases.add(ic)
        } else {
            // A non-empty id replaces the case at that index; an index past the end is ignored,
            // and a non-numeric id makes toInt throw NumberFormatException.
            if (ic.id.toInt() < investCases.size) {
                investCases.set(ic.id.toInt(), ic)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * The uploaded card's url is sent together with the current form fields.
     */
    override fun onUploadImageSucc(url: String) {
        if (!isEditable) {
            presenter.authInvestor(url, getArea(), getScope(), getCase())
        } else {
            presenter.modifyInvestor(url, getArea(), getScope(), getCase())
        }
    }

    override fun onUploadImageFail() {

    }

    override fun onAuthInvestorSucc(authRes: AuthInvestor) {
        doneBtn.text = "正在审核"
        doneBtn.isEnabled = false
        // Successful authentication closes the hosting activity.
        activity.finish()
    }

    override fun onAuthInvestorFail() {

    }

    /**
     * Locks the form by disabling the inputs and replacing the adapter callbacks with no-ops, so
     * cases can no longer be opened or added.
     */
    override fun onModifySucc(authRes: AuthInvestor) {
        authLayout.isEnabled = false
        areaBtn.isEnabled = false
        scopeBtn.isEnabled = false
        adapter?.setEnable(false)
        adapter?.setOnItemClick {

        }
        adapter?.setAddListener {

        }

        doneBtn.text = "正在审核中"

        changeModifyState(false)
    }

    override fun onModifyFail() {

    }

    /**
     * Loading a record switches to edit mode and disables submit until an edit calls
     * changeModifyState(true).
     */
    override fun onRequestAuthSucc(result: AuthInvestor) {

        isEditable = true
        doneBtn.isEnabled = false
        modifyInvestor = result
        ImageUtils.getImage(authImage, result.card)
        authImage.visibility = View.VISIBLE
        authBg.visibility = View.GONE
        if (result.areas != null) {
            investAreas.clear()
            investAreas.addAll(result.areas!!)
            areaTV.text = filterAreas(result.areas)
        }

        investorScope = result.scope

        // "1" maps to the low label, "2" to the mid label, and any other value to the high label.
        if (result.scope == "1") {
            scopeTV.text = getString(R.string.investor_range_low)
        } else if (result.scope == "2") {
            scopeTV.text = getString(R.string.investor_range_mid)
        } else {
            scopeTV.text = getString(R.string.investor_range_hight)
        }
        if (result.case != null) {
            investCases.clear()
            investCases.addAll(result.case!!)
            investCases.forEachIndexed { i, c -> c.id = i.toString() }
            adapter?.notifyDataSetChanged()
        }

        // Statuses other than these three leave the form editable.
        when (result.status) {
            AuthState.AUTH_IN_REVIEW -> {
                // not editable
                authLayout.isEnabled = false
                areaBtn.isEnabled = false
                scopeBtn.isEnabled = false
                adapter?.setEnable(false)
                adapter?.setOnItemClick {

                }
                adapter?.setAddListener {

                }
                doneBtn.text = "正在审核中"
                changeModifyState(false)
                val ad = AlertDialog.Builder(activity)
                ad.setTitle("提示").setMessage("当投资人信息是正在审核的状态时，无法对审核信息进行修改")
                        .setNegativeButton("知道了", null)
                        .show()

            }
            AuthState.AUTH_REVIEW_SUCC -> {
                doneBtn.text = "认证通过"
                changeModifyState(false)
            }
            AuthState.AUTH_REVIEW_FAIL -> {
                doneBtn.text = "认证失败"
                changeModifyState(false)
            }
        }

    }

    /**
     * Joins the names with "/" and drops the trailing slash, e.g. A and B give "A/B"; a null or
     * empty list gives an empty string.
     */
    fun filterAreas(list: List<InvestArea>?): String {
        if (list == null || list.isEmpty()) {
            return ""
        }
        val areaStr = StringBuilder()
        list.forEach {
            areaStr.append("${it.name}/")
        }
        return areaStr.substring(0, areaStr.length - 1)
    }

    override fun onRequestAuthFail() {

    }

    /**
     * This is the only callback here that hides the wait dialog.
     */
    override fun showTips(msg: String) {
        hiddenWaitDialog()
        activity.toast(msg)
    }
}
