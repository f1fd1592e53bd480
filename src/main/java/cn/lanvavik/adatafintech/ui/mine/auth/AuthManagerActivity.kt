/*
 * Shows the same two-tab layout as the add screen, but the company tab holds a list fragment
 * instead of a form. The title bar is fixed, with a visible back button and no action button.
 * onCreate builds the views, adds both fragments in one transaction with the investor tab showing,
 * and then wires the clicks. currentIndex is 0 for investor and 1 for company; the tab handlers
 * and selectInvestor/selectCompany share it so that taps on the tab already shown are skipped.
 */
package cn.lanvavik.adatafintech.ui.mine.auth

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.ui.mine.auth.company.list.AuthComListFragment
import cn.lanvavik.adatafintech.ui.mine.auth.investor.AuthInAddFragment
import cn.lanvavik.adatafintech.ui.mine.auth.investor.area.InvestorAreaFragment
import cn.lanvavik.adatafintech.ui.mine.auth.investor.case_.InvestorCaseActivity
import cn.lanvavik.adatafintech.ui.mine.auth.investor.scope.InvestorRangeActivity

import kotlinx.android.synthetic.main.activity_auth.*

import org.jetbrains.anko.onClick

class AuthManagerActivity: LiveneeqActivity() {

    /**
     * Starts at 1, but selectInvestor in setUpFragment resets it to 0 before any handler runs.
     */
    var currentIndex = 1
    var authInvestorFragment: AuthInAddFragment? = null
    var authComListFragment: AuthComListFragment? = null

    /**
     * setUpEvent must run after setUpFragment, because its handlers hide and show the fragments
     * stored there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        setUpView()
        setUpFragment()
        setUpEvent()
    }

    private fun setUpView() {
        titleText.text = "认证"
        setReturnTitle("我")
        returnButton.visibility = View.VISIBLE
        actionBtn.visibility = View.GONE
    }

    private fun setUpFragment() {
        val fragmentManager = fragmentManager
        val transaction = fragmentManager.beginTransaction()
        // set fragment
        authComListFragment = checkAndAddFragment(transaction,
                R.id.fragment_container, "authCompanyFragment",
                AuthComListFragment::class.java)
        authInvestorFragment = checkAndAddFragment(transaction,
                R.id.fragment_container, "authPersonFragment", AuthInAddFragment::class.java)
        // Only one of the two fragments in the shared container is visible, and the investor form
        // starts shown.
        transaction.show(authInvestorFragment).hide(authComListFragment).commit()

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
            if(currentIndex != 0) {
                val fragmentManager = fragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.hide(authComListFragment)
                transaction.show(authInvestorFragment)
                selectInvestor()
                transaction.commit()
            }
        }

        companyBtn.onClick {
            // The guard stops repeat taps from committing a needless hide/show. selectCompany
            // restyles the tabs immediately, and the commit applies the swap afterwards.
            if(currentIndex != 1) {
                val fragmentManager = fragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.hide(authInvestorFragment)
                transaction.show(authComListFragment)
                selectCompany()
                transaction.commit()
            }
        }
    }

    private fun selectInvestor() {
        currentIndex = 0
        investorBtn.isSelected = true
        companyBtn.isSelected = false
        investorBtn.paint.isFakeBoldText = true
        companyBtn.paint.isFakeBoldText = false
        investorBtn.textSize =  16f
        companyBtn.textSize = 14f
    }

    /**
     * Mirror of selectInvestor: the company tab becomes bold at 16sp, and the investor tab drops
     * to 14sp.
     */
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
     * The range, area and case request codes belong to the investor form; all other codes,
     * including unknown ones, reach the company list. If the target field is null, the result is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == InvestorRangeActivity.FLAG_RANGE
                || requestCode == InvestorAreaFragment.FLAG_ADD_AREA
                || requestCode == InvestorCaseActivity.FLAG_REQUEST_DATA) {
            this.authInvestorFragment?.onActivityResult(requestCode, resultCode, data)
        } else {
            this.authComListFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
