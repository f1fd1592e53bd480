/*
 * Hosts a MessageSingleFragment; a back press first closes the fragment's more layout if it is
 * visible, and only otherwise uses default back handling.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class MessageSingleActivity : LiveneeqSingleFragmentActivity<MessageSingleFragment>() {

    override val fragmentClass: Class<MessageSingleFragment> = MessageSingleFragment::class.java

    override fun onBackPressed() {
        if (fragment?.isMoreLayoutVisible() == true) {
            fragment?.hideMoreLayout()
        } else {
            super.onBackPressed()
        }
    }

}
