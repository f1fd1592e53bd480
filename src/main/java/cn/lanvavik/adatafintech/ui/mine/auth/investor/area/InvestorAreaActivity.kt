/*
 * Hosts InvestorAreaFragment in a single-fragment activity and hands it the launching intent's
 * extras as its arguments.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.investor.area

import android.os.Bundle

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class InvestorAreaActivity: LiveneeqSingleFragmentActivity<InvestorAreaFragment>() {
    override val fragmentClass = InvestorAreaFragment::class.java

    override val fragmentArguments: Bundle? by lazy {
        intent.extras
    }
}
