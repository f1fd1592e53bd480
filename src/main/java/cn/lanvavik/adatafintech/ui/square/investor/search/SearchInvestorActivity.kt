/*
 * Hosts SearchInvestorFragment as this screen's single content, named through its fragmentClass.
 */
package cn.lanvavik.adatafintech.ui.square.investor.search

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class SearchInvestorActivity : LiveneeqSingleFragmentActivity<SearchInvestorFragment>() {
    override val fragmentClass = SearchInvestorFragment::class.java
}
