/*
 * Hosts InvestorCaseFragment, passing the launching intent's extras to it as arguments and handing
 * the back press to that fragment.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.investor.case_

import android.os.Bundle
import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class InvestorCaseActivity : LiveneeqSingleFragmentActivity<InvestorCaseFragment>() {

    override val fragmentClass: Class<InvestorCaseFragment> = InvestorCaseFragment::class.java

    override val fragmentArguments: Bundle? by lazy { intent.extras }

    /**
     * super is not called, so this activity closes on back only if the fragment closes it.
     */
    override fun onBackPressed() {
        fragment?.onBackPressed()
    }

    companion object {
        var FLAG_REQUEST_DATA = 0x4B0
            private set
    }
}
