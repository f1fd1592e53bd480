/*
 * Hosts InvestorRangeFragment as its only fragment and passes the launching intent's extras to it
 * as arguments.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.investor.scope

import android.os.Bundle

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class InvestorRangeActivity : LiveneeqSingleFragmentActivity<InvestorRangeFragment>() {

    companion object {
        val FLAG_RANGE = 1001
    }

    override val fragmentClass: Class<InvestorRangeFragment> = InvestorRangeFragment::class.java

    /**
     * Lazy, so intent is read only on first use.
     */
    override val fragmentArguments: Bundle? by lazy {
        intent.extras
    }

}
