/*
 * Shows a single ComFollowFragment under a title bar and passes the launching intent's extras on
 * to it. The return label is read from the "from" extra, and the back button finishes the
 * activity.
 */
package cn.lanvavik.adatafintech.ui.mine.relation.company

import android.os.Bundle
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import kotlinx.android.synthetic.main.activity_company_follow.*
import org.jetbrains.anko.onClick

class ComFollowActivity: LiveneeqActivity() {

    var fragment: ComFollowFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_follow)
        setUpView()
        setUpFragment()
        setUpEvent()
    }

    private fun setUpView()
    {
        // The intent must carry extras. The "from" string becomes the label beside the return
        // button.
        var title = intent.extras.getString("from")
        setReturnTitle(title)

        titleText.setText("关注公司")
    }

    // 初始化 Fragment
    private fun setUpFragment(){
        var transaction = fragmentManager.beginTransaction()
        // The fragment is added and shown in the same transaction, so it is visible as soon as the
        // commit runs.
        fragment = checkAndAddFragment(transaction, R.id.fragment_container, "followFragment", ComFollowFragment::class.java, intent.extras)
        transaction.show(fragment).commit()
    }

    private fun setUpEvent(){
        returnButton.onClick {
            this@ComFollowActivity.finish()
        }
    }
}
