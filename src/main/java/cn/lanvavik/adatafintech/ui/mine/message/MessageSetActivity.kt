/*
 * Hosts MessageSetFragment, the class it supplies as its fragmentClass.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class MessageSetActivity : LiveneeqSingleFragmentActivity<MessageSetFragment>() {
    override val fragmentClass = MessageSetFragment::class.java
}
