/*
 * Builds the launch Intent for the message list screen, which hosts MessageListFragment. The
 * Intent carries the NEW_TASK and CLEAR_TOP flags.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.content.Context
import android.content.Intent
import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

/**
 * 消息列表
 */
class MessageListActivity : LiveneeqSingleFragmentActivity<MessageListFragment>() {
    override val fragmentClass = MessageListFragment::class.java

    companion object {
        val EXTRA_USERS_ID = "usersId"

        /**
         * An empty usersId, the default, leaves the extra out entirely, so EXTRA_USERS_ID is then
         * absent rather than empty.
         */
        fun createIntent(context: Context, usersId: String = ""): Intent {
            val intent = Intent(context, MessageListActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (usersId.isNotEmpty()) {
                intent.putExtra(EXTRA_USERS_ID, usersId)
            }
            return intent
        }
    }
}
