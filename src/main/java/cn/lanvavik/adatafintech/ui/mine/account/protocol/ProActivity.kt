/*
 * Hosts ProFragment as the single fragment shown by this activity.
 */
package cn.lanvavik.adatafintech.ui.mine.account.protocol

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class ProActivity : LiveneeqSingleFragmentActivity<ProFragment>() {
    override val fragmentClass = ProFragment::class.java
}
