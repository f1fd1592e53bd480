/*
 * Hosts one CompanyListFragment, passes it a Company returned by another screen, and lets it
 * decide whether Back closes the activity.
 */
package cn.lanvavik.adatafintech.ui.square.company

import android.content.Intent
import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity
import cn.lanvavik.adatafintech.data.dto.Company

class CompanyListActivity : LiveneeqSingleFragmentActivity<CompanyListFragment>() {
    override val fragmentClass: Class<CompanyListFragment> = CompanyListFragment::class.java


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 100 with request code 201 passes the Company stored under "com" to the
        // fragment's onSearchDone.
        if (resultCode == 100) {
            when (requestCode) {
                201 -> {
                    if (data != null) {
                        val com = data.getParcelableExtra<Company>("com")
                        fragment?.onSearchDone(com)
                    }

                }
            }
        }
    }

    override fun onBackPressed() {

        // The activity closes only if the fragment's onBackPressed returns true, or if there is no
        // fragment.
        fragment?.run {
            if (onBackPressed()) {
                super.onBackPressed()
            }
        } ?: super.onBackPressed()
    }
}
