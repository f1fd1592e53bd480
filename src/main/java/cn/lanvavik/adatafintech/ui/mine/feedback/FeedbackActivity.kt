/*
 * Hosts FeedbackFragment as the only fragment of a single-fragment screen.
 */
package cn.lanvavik.adatafintech.ui.mine.feedback

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class FeedbackActivity : LiveneeqSingleFragmentActivity<FeedbackFragment>() {
    override val fragmentClass: Class<FeedbackFragment>
        get() = FeedbackFragment::class.java

}
