/*
 * Hosts a two-tab authentication screen that swaps an investor form fragment and a company form
 * fragment inside one container. onCreate first configures the title bar from the launch extras,
 * then adds both fragments with the investor tab showing, then wires the buttons. currentIndex is
 * shared by the click handlers and selectInvestor/selectCompany: 0 means the investor fragment is
 * visible and 1 means the company one. Results from child screens arrive here and are forwarded to
 * the fragment that owns the request code.
 */
package cn.lanvavik.adatafintech.ui.mine.auth

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.ui.mine.auth.company.add.AuthCompanyFragment
import cn.lanvavik.adatafintech.ui.mine.auth.investor.AuthInAddFragment
import cn.lanvavik.adatafintech.ui.mine.auth.investor.area.InvestorAreaFragment
import cn.lanvavik.adatafintech.ui.mine.auth.investor.case_.InvestorCaseActivity
import cn.lanvavik.adatafintech.ui.mine.auth.investor.scope.InvestorRangeActivity

import kotlinx.android.synthetic.main.activity_auth.*

import org.jetbrains.anko.onClick

class AuthAddActivity : LiveneeqActivity() {

    /**
     * Compared against the "from" Int extra. Only 0 takes the registration path; any other value,
     * or no extra at all, takes the profile path.
     */
    companion object {
        val FLAG_FROM_REGISTER = 0
        var FLAG_FROM_PROFILE = 1
            private set
    }

    var flag = FLAG_FROM_PROFILE
    /**
     * Starts at 1, but setUpFragment calls selectInvestor, so it is already 0 before any click can
     * arrive.
     */
    var currentIndex = 1
    var authInvestorFragment: AuthInAddFragment? = null
    var authCompanyFragment: AuthCompanyFragment? = null

    /**
     * The order matters because the click handlers set up in setUpEvent use the fragment fields
     * that setUpFragment fills in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        setUpView()
        setUpFragment()
        setUpEvent()
    }

    private fun setUpView() {
        flag = intent.getIntExtra("from", FLAG_FROM_PROFILE)
        titleText.text = "认证"
        // After registration the back arrow is hidden and actionBtn is the way out. Otherwise
        // actionBtn is hidden and the "lastName" extra is passed to setReturnTitle.
        if(flag == FLAG_FROM_REGISTER) {
            returnButton.visibility = View.GONE
            actionBtn.text = "跳过"
        } else {
            val lastName = intent.getStringExtra("lastName")
            setReturnTitle(lastName)
            returnButton.visibility = View.VISIBLE
            actionBtn.visibility = View.GONE
        }
    }

    private fun setUpFragment() {
        val fragmentManager = fragmentManager
        val transaction = fragmentManager.beginTransaction()
        // set fragment
        authCompanyFragment = checkAndAddFragment(transaction,
                R.id.fragment_container, "authCompanyFragment", AuthCompanyFragment::class.java)
        authInvestorFragment = checkAndAddFragment(transaction,
                R.id.fragment_container, "authPersonFragment", AuthInAddFragment::class.java)
        // Both fragments sit in fragment_container, so exactly one is shown; investor starts
        // visible to match selectInvestor below.
        transaction.show(authInvestorFragment).hide(authCompanyFragment).commit()

        selectInvestor()
    }

    private fun setUpEvent() {
        returnButton.onClick {
            finish()
        }

        actionBtn.onClick {
            finish()
        }

        investorBtn.onClick {
            // Tapping the tab that is already active is ignored. The tab styling changes at once,
            // while commit only schedules the swap.
            if(currentIndex != 0) {
                val fragmentManager = fragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.hide(authCompanyFragment)
                transaction.show(authInvestorFragment)
                selectInvestor()
                transaction.commit()
            }
        }

        companyBtn.onClick {
            if(currentIndex != 1) {
                val fragmentManager = fragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.hide(authInvestorFragment)
                transaction.show(authCompanyFragment)
                selectCompany()
                transaction.commit()
            }
        }
    }

    /**
     * Marks the investor tab active with the selected state, bold text and 16sp against 14sp, and
     * sets currentIndex to 0.
     */
    private fun selectInvestor() {
        currentIndex = 0
        investorBtn.isSelected = true
        companyBtn.isSelected = false
        investorBtn.paint.isFakeBoldText = true
        companyBtn.paint.isFakeBoldText = false
        investorBtn.textSize =  16f
        companyBtn.textSize = 14f
    }

    private fun selectCompany() {
        currentIndex = 1
        investorBtn.isSelected = false
        companyBtn.isSelected = true
        investorBtn.paint.isFakeBoldText = false
        companyBtn.paint.isFakeBoldText = true
        investorBtn.textSize =  14f
        companyBtn.textSize = 16f
    }

    /**
     * Codes from the range, area and case screens go to the investor form; every other code goes
     * to the company fragment, and a null field drops the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == InvestorRangeActivity.FLAG_RANGE
                || requestCode == InvestorAreaFragment.FLAG_ADD_AREA
                || requestCode == InvestorCaseActivity.FLAG_REQUEST_DATA) {
            this.authInvestorFragment?.onActivityResult(requestCode, resultCode, data)
        } else {
            this.authCompanyFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
