/*
 * Shows ModifyPhoneFragment as its single screen by naming that class to the single-fragment base
 * activity.
 */
package cn.lanvavik.adatafintech.ui.mine.profile.homepage.phone

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class ModifyPhoneActivity : LiveneeqSingleFragmentActivity<ModifyPhoneFragment>() {

    override val fragmentClass: Class<ModifyPhoneFragment> = ModifyPhoneFragment::class.java

}
