/*
 * Shows a list of a user's fans. onCreate inflates the layout, sets the return title from the
 * "from" intent extra, fixes the title text, attaches a FansFragment and makes the return button
 * close the screen.
 */
package cn.lanvavik.adatafintech.ui.mine.relation.fans

import android.os.Bundle
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import com.joanzapata.iconify.widget.IconTextView
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

class FansActivity : LiveneeqActivity() {
    var fragment: FansFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fans)
        setUpView()
        setUpFragment()
        setUpEvent()
    }

    private fun setUpView() {
        var from = intent.extras.getString("from")
        setReturnTitle(from)
        find<IconTextView>(R.id.titleText).text = "粉丝"
    }

    private fun setUpFragment() {
        val fragmentTransition = fragmentManager.beginTransaction()
        // The fragment is added under the tag "followFragment" and receives this activity's intent
        // extras as its input.
        fragment = checkAndAddFragment(fragmentTransition,R.id.fragment_container,"followFragment", FansFragment::class.java,intent.extras)
        fragmentTransition.show(fragment).commit()

    }

    private fun setUpEvent() {
        find<IconTextView>(R.id.returnButton).onClick { finish() }
    }
}
