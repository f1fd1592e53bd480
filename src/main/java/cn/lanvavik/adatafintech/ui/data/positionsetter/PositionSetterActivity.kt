/*
 * Hosts a single PositionSetterFragment and gives it the launching intent's extras as its
 * arguments, read lazily on first access.
 */
package cn.lanvavik.adatafintech.ui.data.positionsetter

import android.os.Bundle
import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class PositionSetterActivity : LiveneeqSingleFragmentActivity<PositionSetterFragment>() {

    override val fragmentClass: Class<PositionSetterFragment> = PositionSetterFragment::class.java

    override val fragmentArguments: Bundle? by lazy { intent.extras }

}
