/*
 * Hosts ForgetPwdFragment as its single fragment and passes the launching intent's extras on as
 * that fragment's arguments.
 */
package cn.lanvavik.adatafintech.ui.mine.account.forget

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class ForgetPwdActivity : LiveneeqSingleFragmentActivity<ForgetPwdFragment>() {

    override val fragmentArguments by lazy { intent.extras }

    override val fragmentClass = ForgetPwdFragment::class.java

}
