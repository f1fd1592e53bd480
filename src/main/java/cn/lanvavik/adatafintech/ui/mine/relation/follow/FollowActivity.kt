/*
 * Hosts a FollowFragment under a title bar with a back button. onCreate inflates the layout, sets
 * the title, attaches the fragment and wires the back button, in that order. The launching
 * intent's extras supply both the return title, through the "from" key, and the fragment's
 * arguments.
 */
package cn.lanvavik.adatafintech.ui.mine.relation.follow

import android.os.Bundle
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import kotlinx.android.synthetic.main.activity_follow.*
import org.jetbrains.anko.onClick

class FollowActivity : LiveneeqActivity() {

    var fragment: FollowFragment? = null

    //---------------------------
    // Override Method
    //---------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow)

        setUpView()
        setUpFragment()
        setUpEvent()
    }

    private fun setUpView() {
        // The intent must carry extras, because calling getString on a missing bundle throws
        // before the screen is set up.
        val from = intent.extras.getString("from")
        setReturnTitle(from)
        titleText.text = "关注"
    }

    private fun setUpFragment() {
        fragmentManager.beginTransaction().run {
            fragment = checkAndAddFragment(this, R.id.fragment_container, "followFragment", FollowFragment::class.java, intent.extras)
            show(fragment).commit()
        }
    }

    private fun setUpEvent() {
        returnButton.onClick {
            finish()
        }
    }

}
