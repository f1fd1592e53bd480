/*
 * Hosts ProfileSetFirstFragment as its single fragment and passes back presses to it instead of
 * the default handling.
 */
package cn.lanvavik.adatafintech.ui.mine.profile.set

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class ProfileSetFirstActivity : LiveneeqSingleFragmentActivity<ProfileSetFirstFragment>() {
    override val fragmentClass = ProfileSetFirstFragment::class.java

    override fun onBackPressed() {
        fragment?.onBackPressed()
    }
}
