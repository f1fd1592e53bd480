/*
 * Hosts AuthorPageFragment as the single fragment, supplied through fragmentClass.
 */
package cn.lanvavik.adatafintech.ui.finance.author

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class AuthorPageActivity : LiveneeqSingleFragmentActivity<AuthorPageFragment>() {
    override val fragmentClass: Class<AuthorPageFragment> = AuthorPageFragment::class.java
}
