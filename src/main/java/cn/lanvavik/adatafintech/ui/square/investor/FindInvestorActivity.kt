/*
 * Hosts two investor fragments, one listing all investors and one listing followed investors, in
 * one container, and switches between them with two tab buttons. setUpFragment adds both fragments
 * and shows only the first. After that, currentIndex records which fragment is visible and keeps
 * the buttons' selected state in step with it. onCreate runs the setup steps after setContentView,
 * because every step looks up views in that layout. Other buttons close the screen or open
 * investor search.
 */
package cn.lanvavik.adatafintech.ui.square.investor

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.ui.gotoSearchInvestor
import cn.lanvavik.adatafintech.ui.square.investor.all.InvestorAllFragment
import cn.lanvavik.adatafintech.ui.square.investor.follow.InvestorFollowFragment
import com.joanzapata.iconify.widget.IconTextView
import org.jetbrains.anko.onClick

class FindInvestorActivity : LiveneeqActivity() {
    /**
     * Both fields are null until setUpFragment runs. The tab click handlers then use them to hide
     * one fragment and show the other.
     */
    var investorAllFragment: InvestorAllFragment? = null
    var investorFollowFragment: InvestorFollowFragment? = null

    /**
     * The value is 0 while the all-investors fragment is shown and 1 while the followed fragment
     * is shown. A tap on the tab that is already current is ignored.
     */
    var currentIndex = 0

    val title = "找投资人"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_investor)

        setUpView()
        setUpFragment()
        setUpEvent()
    }

    private fun setUpView() {
        setReturnTitle("广场")
        findViewById<IconTextView>(R.id.titleText).text = title
    }

    private fun setUpFragment() {
        with(fragmentManager.beginTransaction()) {
            // Both fragments go into the same container under different tags, so only the show and
            // hide calls decide which one is visible.
            investorAllFragment = checkAndAddFragment(this, R.id.fragment_container, "investorAllFragment", InvestorAllFragment::class.java)
            investorFollowFragment = checkAndAddFragment(this, R.id.fragment_container, "investorFollowFragment", InvestorFollowFragment::class.java)

            // The followed fragment starts hidden. The commit applies the adds, the show and the
            // hide together.
            show(investorAllFragment).hide(investorFollowFragment).commit()
        }


        currentIndex = 0

        findViewById<TextView>(R.id.allBtn).isSelected = true
        findViewById<TextView>(R.id.followBtn).isSelected = false
    }

    private fun setUpEvent() {
        findViewById<IconTextView>(R.id.returnButton).onClick {
            finish()
        }
        findViewById<ImageView>(R.id.actionBtn).onClick {
            gotoSearchInvestor(this@FindInvestorActivity)
        }

        // The handler hides the followed fragment, shows the all-investors fragment and updates
        // the index and the tab selection, all before the transaction commits.
        findViewById<TextView>(R.id.allBtn).onClick {
            if (currentIndex != 0) {
                with(fragmentManager.beginTransaction()) {
                    hide(investorFollowFragment)
                    show(investorAllFragment)

                    currentIndex = 0

                    findViewById<TextView>(R.id.allBtn).isSelected = true
                    findViewById<TextView>(R.id.followBtn).isSelected = false

                    commit()
                }
            }
        }

        // This mirrors the handler above with the roles swapped and sets currentIndex to 1.
        findViewById<TextView>(R.id.followBtn).onClick {
            if (currentIndex != 1) {
                with(fragmentManager.beginTransaction()) {
                    hide(investorAllFragment)
                    show(investorFollowFragment)

                    currentIndex = 1

                    findViewById<TextView>(R.id.allBtn).isSelected = false
                    findViewById<TextView>(R.id.followBtn).isSelected = true

                    commit()
                }
            }
        }
    }
}
