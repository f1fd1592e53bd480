/*
 * Hosts MessageActionsFragment through the project's single-fragment activity base, which is given
 * only the fragment class.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class MessageActionsActivity : LiveneeqSingleFragmentActivity<MessageActionsFragment>(){
    override val fragmentClass: Class<MessageActionsFragment> = MessageActionsFragment::class.java
}
