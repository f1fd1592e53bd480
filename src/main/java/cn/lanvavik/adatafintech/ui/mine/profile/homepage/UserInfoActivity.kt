package cn.lanvavik.adatafintech.ui.mine.profile.homepage

import android.content.Intent
import android.os.Bundle

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class UserInfoActivity : LiveneeqSingleFragmentActivity<UserInfoFragment>() {
    override val fragmentClass: Class<UserInfoFragment> = UserInfoFragment::class.java
    /**
     * The launch intent's extras become the fragment's arguments; they are read only on first
     * access.
     */
    override val fragmentArguments: Bundle? by lazy { intent.extras }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super routes the results of the fragment's own requests; the activity's requests go to
        // the hosted fragment, if one exists.
        super.onActivityResult(requestCode, resultCode, data)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }
}
