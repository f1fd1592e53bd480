/*
 * Hosts SearchFragment and passes the launching intent's extras to it as its arguments. start
 * packs searchModule, showAll, an optional word and needResult into those extras. The back key
 * goes to the fragment first; the screen closes only when the fragment does not report the press
 * as handled.
 */
package cn.lanvavik.adatafintech.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

/**
 * 搜索
 */
class SearchActivity : LiveneeqSingleFragmentActivity<SearchFragment>() {

    override val fragmentClass: Class<SearchFragment> = SearchFragment::class.java

    /**
     * Read once, at first use.
     */
    override val fragmentArguments: Bundle? by lazy { intent.extras }

    override fun onBackPressed() {
        if (fragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * With a requestCode the screen runs in pick mode and is started for a result.
         */
        fun start(activity: Activity, searchModule: String, showAll: Boolean = false,
                  word: String? = null, requestCode: Int? = null) {
            val intent = Intent(activity, SearchActivity::class.java)
            intent.putExtra("searchModule", searchModule)
            intent.putExtra("showAll", showAll)
            // Mirrors whether a requestCode was given, so the fragment can tell pick mode from
            // plain search.
            intent.putExtra("needResult", requestCode != null)
            word?.let { intent.putExtra("word", it) }

            if (requestCode != null) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                activity.startActivity(intent)
            }
        }
    }
}
