/*
 * Hosts the auth input fragment in a single-fragment activity, passing the launching intent's
 * extras through unchanged as its arguments.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.input

import android.os.Bundle

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class AuthInputActivity : LiveneeqSingleFragmentActivity<AuthInputFragment>() {

    override val fragmentClass: Class<AuthInputFragment> = AuthInputFragment::class.java

    override val fragmentArguments: Bundle? by lazy { intent.extras }
}
