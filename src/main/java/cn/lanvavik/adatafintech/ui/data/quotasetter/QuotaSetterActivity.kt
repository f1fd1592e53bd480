/*
 * Hosts a single QuotaSetterFragment and gives it the launching intent's extras as its arguments,
 * read lazily on first access.
 */
package cn.lanvavik.adatafintech.ui.data.quotasetter

import android.os.Bundle
import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class QuotaSetterActivity : LiveneeqSingleFragmentActivity<QuotaSetterFragment>() {

    override val fragmentClass: Class<QuotaSetterFragment> = QuotaSetterFragment::class.java

    override val fragmentArguments: Bundle? by lazy { intent.extras }

}
