/*
 * Hosts FollowFragment, ComFollowFragment and FansFragment in one container and switches between
 * them with three tab buttons. onCreate inflates the layout, sets the title, adds all three
 * fragments hidden in a single transaction, shows the first, and only then wires the clicks.
 * fragmentList and tab are parallel arrays indexed 0 to 2. oldPosition records the index currently
 * shown, so onTabChange can hide that fragment and restyle its tab before moving to the new one.
 */
package cn.lanvavik.adatafintech.ui.mine.relation

import android.os.Bundle
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.ui.gotoRelationSearch
import cn.lanvavik.adatafintech.ui.mine.relation.company.ComFollowFragment
import cn.lanvavik.adatafintech.ui.mine.relation.fans.FansFragment
import cn.lanvavik.adatafintech.ui.mine.relation.follow.FollowFragment
import kotlinx.android.synthetic.main.activity_relation.*
import org.jetbrains.anko.onClick

class RelationActivity: LiveneeqActivity(){

    // Fragment
    var followFragment: FollowFragment? = null
    var companyFragment: ComFollowFragment? = null
    var fansFragment: FansFragment? = null

    /**
     * Starts at 0. The startup call onTabChange(0) therefore hides and then shows index 0 in one
     * transaction, which leaves the first fragment visible.
     */
    var oldPosition: Int = 0

    /**
     * Built on first access, so it must not be read before setUpFragment has assigned all three
     * fragments; otherwise !! throws. onTabChange's null check keeps that from happening.
     */
    val fragmentList by lazy { arrayOf<LiveneeqFragment>(followFragment!!, companyFragment!!, fansFragment!!) }

    /**
     * Same order as fragmentList, so one index selects both a tab and its fragment.
     */
    val tab by lazy { arrayOf<TextView>(followBtn, companyBtn, fansBtn) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_relation)

        // The order matters: setUpFragment ends in onTabChange, which touches the tab views, so
        // the layout must already be inflated.
        setUpView()
        setUpFragment()
        setUpEvent()
    }

    private fun setUpView()
    {
        setReturnTitle("我")
        titleText.setText("关系")
    }

    // 初始化 Fragment
    private fun setUpFragment(){
        val transaction = fragmentManager.beginTransaction()
        followFragment = checkAndAddFragment(transaction, R.id.fragment_container, "followFragment", FollowFragment::class.java, intent.extras)
        companyFragment = checkAndAddFragment(transaction, R.id.fragment_container, "companyFragment", ComFollowFragment::class.java, intent.extras)
        fansFragment = checkAndAddFragment(transaction, R.id.fragment_container, "fansFragment", FansFragment::class.java, intent.extras)
        // All three are added and hidden in one commit, so nothing is visible until onTabChange
        // chooses a fragment.
        transaction.hide(followFragment).hide(companyFragment).hide(fansFragment).commit()

        onTabChange(0)
    }

    private fun setUpEvent(){

        returnButton.onClick {
            finish()
        }

        actionBtn.onClick {
            gotoRelationSearch()
        }

        followBtn.onClick {
            onTabChange(0)
        }

        companyBtn.onClick {
            onTabChange(1)
        }

        fansBtn.onClick {
            onTabChange(2)
        }

    }

    fun onTabChange(position: Int) {
        if (followFragment != null && companyFragment != null && fansFragment != null) {
            val transaction = fragmentManager.beginTransaction();
            transaction.hide(fragmentList[oldPosition])
            transaction.show(fragmentList[position])
            transaction.commit()

            // Example: tapping companyBtn while index 0 is shown hides fragment 0, shows fragment
            // 1, resets tab 0 to plain 14sp, makes tab 1 bold at 16sp, and sets oldPosition to 1.
            // Tapping the current tab resets it and then reapplies the same style, so it stays
            // selected.
            tab[oldPosition].isSelected = false
            tab[oldPosition].paint.isFakeBoldText = false
            tab[oldPosition].textSize = 14f

            tab[position].isSelected = true
            tab[position].paint.isFakeBoldText = true
            tab[position].textSize = 16f

            oldPosition = position
        }
    }

    private fun selectFollow(){

    }

    private fun selectCompany(){

    }

    private fun selectFan(){

    }

}
