/*
 * Hosts FriendFragment as this activity's single fragment.
 */
package cn.lanvavik.adatafintech.ui.square.friend

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class FriendActivity : LiveneeqSingleFragmentActivity<FriendFragment>() {
    override val fragmentClass: Class<FriendFragment>
        get() = FriendFragment::class.java
}
