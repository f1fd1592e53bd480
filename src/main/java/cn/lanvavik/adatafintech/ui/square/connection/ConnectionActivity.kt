/*
 * Hosts ConnectionFragment as the only fragment of this screen through the base activity's
 * fragmentClass.
 */
package cn.lanvavik.adatafintech.ui.square.connection

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

/**
 * 二度人脉 Activity
 */

class ConnectionActivity : LiveneeqSingleFragmentActivity<ConnectionFragment>() {

    override val fragmentClass = ConnectionFragment::class.java
}
