/*
 * Hosts AuthCompanyFragment as a single-fragment screen. It passes the launching intent's extras
 * to the fragment as its arguments and forwards activity results to it. The companion object holds
 * integer codes for the screen's entry points.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.company.add

import android.content.Intent
import android.os.Bundle

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class AuthCompanyActivity : LiveneeqSingleFragmentActivity<AuthCompanyFragment>(){

    override val fragmentClass: Class<AuthCompanyFragment> = AuthCompanyFragment::class.java

    /**
     * The value is lazy, so the intent's extras are read only when the base class first asks for
     * them. If the intent carries no extras, the fragment gets null arguments.
     */
    override val fragmentArguments: Bundle? by lazy { intent.extras }

    companion object {
        /**
         * Every code is a distinct integer, and no code uses the value 5.
         */
        val FROM_SET_PROFILE = 0 // 进入此界面的来源
        var FROM_MY_PROFILE_ADD = 1
            private set
        var FROM_MY_PROFILE_MODIFY = 2
            private set
        var FROM_AUTH_LIST_ADD = 3
            private set
        var FROM_AUTH_LIST_MODIFY = 4
            private set
        var FROM_DATA_ADD = 6
            private set
    }


    /**
     * super routes the results of the fragment's own requests; the activity's requests go to the
     * fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            fragment?.onActivityResult(requestCode, resultCode, data)
    }
}
