/*
 * Hosts SetFragment as the single fragment of the settings screen.
 */
package cn.lanvavik.adatafintech.ui.mine.set

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

/**
 *  des：设置Activity
 */
class SetActivity : LiveneeqSingleFragmentActivity<SetFragment>() {
    override val fragmentClass: Class<SetFragment> = SetFragment::class.java
}
