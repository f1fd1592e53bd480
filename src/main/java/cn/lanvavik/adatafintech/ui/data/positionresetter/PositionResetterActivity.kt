/*
 * Hosts PositionResetterFragment as the only fragment and passes it the launching intent's extras
 * as arguments.
 */
package cn.lanvavik.adatafintech.ui.data.positionresetter

import android.os.Bundle

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class PositionResetterActivity : LiveneeqSingleFragmentActivity<PositionResetterFragment>() {
    override val fragmentClass: Class<PositionResetterFragment>
        get() = PositionResetterFragment::class.java
    /**
     * Lazy, so the intent is read on first use rather than at construction.
     */
    override val fragmentArguments: Bundle? by lazy { intent.extras }
}
