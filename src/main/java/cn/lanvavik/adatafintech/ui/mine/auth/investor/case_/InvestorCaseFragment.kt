/*
 * An edit screen for one investment case. setUpView reads an InvestCase from the "case" argument
 * and fills the text fields and the year and month pickers from it. The action button builds a new
 * InvestCase from the trimmed field values and returns it to the calling activity as the "case"
 * extra with RESULT_OK. The time is chosen in the timeSelector overlay, which writes it into
 * timeBtn and is closed by the sure, cancel or empty views or by onBackPressed.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.investor.case_

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.InvestCase

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_investor_case.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class InvestorCaseFragment : LiveneeqFragment() {
    override val layoutId: Int
        get() = R.layout.fragment_investor_case

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        setReturnTitle("认证")
        investCase = arguments!!.getParcelable<InvestCase>("case")
        titleText.text = "投资案例"
        // Both pickers start at the current year and month, and the year can range from 1900 to
        // the current year.
        val c = Calendar.getInstance()
        yearPicker.minValue = 1900
        yearPicker.maxValue = c.get(Calendar.YEAR)
        yearPicker.value = c.get(Calendar.YEAR)
        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        monthPicker.value = c.get(Calendar.MONTH) + 1
        // A passed case counts as existing only when its company is non-empty. For example, the
        // time "2018年5月" gives year "2018" from the text before 年 and month "5" from the text
        // between 年 and 月.
        if (investCase?.company?.length ?: 0 > 0) {
            companyET.setText(investCase!!.company)
            scopeET.setText(investCase!!.scope)
            timeBtn.text = investCase!!.time
            detailET.setText(investCase!!.detail)
            // time is stored as "<year>年<month>月"
            yearPicker.value = investCase!!.time.substring(0, investCase!!.time.indexOf("年")).toInt()
            monthPicker.value = investCase!!.time.substring(
                investCase!!.time.indexOf("年") + 1,
                investCase!!.time.indexOf("月")
            ).toInt()
        }
    }

    private fun setUpEvent() {
        returnButton.onClick {
            activity!!.finish()
        }
        actionBtn.onClick {
            if (checkParams()) {
                val data = Intent()
                // The id comes from the passed case, so an edit keeps its id; without a passed
                // case it is "".
                val ic = InvestCase(
                    investCase?.id ?: "",
                    getCompany(),
                    getTime(),
                    getScope(),
                    getDetail()
                )
                data.putExtra("case", ic)
                activity!!.setResult(Activity.RESULT_OK, data)
                activity!!.finish()
            }
        }
        empty.onClick {
            timeSelector.visibility = View.GONE
        }
        timeBtn.onClick {
            hiddenSoftKeyboard(timeBtn)
            timeSelector.visibility = View.VISIBLE
        }
        sureBtn.onClick {
            // Writes the time in the same format that setUpView parses back into the pickers.
            timeBtn.text = "${yearPicker.value}年${monthPicker.value}月"
            timeSelector.visibility = View.GONE
        }
        cancleBtn.onClick {
            timeSelector.visibility = View.GONE
        }
    }

    var investCase: InvestCase? = null

    fun getCompany(): String {
        return companyET.text.toString().trim()
    }

    fun getScope(): String {
        return scopeET.text.toString().trim()
    }

    fun getTime(): String {
        return timeBtn.text.toString().trim()
    }

    fun getDetail(): String {
        return detailET.text.toString().trim()
    }

    /**
     * The checks run in order and only the first failure is toasted; detail is not required.
     */
    fun checkParams(): Boolean {
        if (getCompany().isEmpty()) {
            activity!!.toast("公司名称不为空")
            return false
        } else if (getScope().isEmpty()) {
            activity!!.toast("投资金额不为空")
            return false
        } else if (getTime().isEmpty()) {
            activity!!.toast("必须选择投资时间")
            return false
        }
        return true
    }

    fun hiddenSoftKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard only when the input method is active.
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Back first closes an open time overlay, and only otherwise finishes the activity.
     */
    fun onBackPressed() {
        if (timeSelector.visibility == View.VISIBLE) {
            timeSelector.visibility = View.GONE
        } else {
            activity!!.finish()
        }
    }

}
