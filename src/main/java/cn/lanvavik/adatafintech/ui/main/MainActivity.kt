package cn.lanvavik.adatafintech.ui.main

import android.content.Intent
import android.os.Bundle
import android.app.Fragment
import android.view.View

import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.event.IMMessageEvent
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.main.data.DataFragment
import cn.lanvavik.adatafintech.ui.main.finance.FinanceFragment
import cn.lanvavik.adatafintech.ui.main.optionalstock.OptionalStockFragment
import cn.lanvavik.adatafintech.ui.main.square.SquareFragment
import cn.lanvavik.adatafintech.ui.mine.MineFragment

/**
 * 主页: five tabs sharing one container, all added at start and switched by hiding and showing,
 * with the bottom tab bar and the left drawer of news categories that FinanceFragment fills.
 */
class MainActivity : LiveneeqActivity(), BottomTabFragment.TabListener {
    var financeFragment: FinanceFragment? = null
    var dataFragment: DataFragment? = null
    var optionalStockFragment: OptionalStockFragment? = null
    var squareFragment: SquareFragment? = null
    var mineFragment: MineFragment? = null
    var bottomTabFragment: BottomTabFragment? = null

    var tabPosition = 0

    /**
     * Array order is the tab order of fragment_bottom_tab: 财经, 数据, 自选股, 广场, 我.
     */
    val fragments by lazy {
        arrayOf<Fragment>(financeFragment!!, dataFragment!!, optionalStockFragment!!, squareFragment!!, mineFragment!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt("tabPosition")
        }

        setupFragments()
        setupBottomTab()

        bus {
            subscribe(UserEvent::class.java) {
                if (it.code == UserEvent.EventCode.CODE_LOGOUT) {
                    finish()
                }
            }
        }

        // The 我 tab carries the unread-message badge.
        IMMessageEvent.subscribeMessageChange(this) {
            if (bottomTabFragment?.view != null) {
                bottomTabFragment!!.badges[TAB_MINE].visibility =
                        if (it.totalMessage > 0) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.putInt("tabPosition", tabPosition)
        super.onSaveInstanceState(outState)
    }

    private fun setupFragments() {
        val tr = fragmentManager.beginTransaction()

        financeFragment = checkAndAddFragment(tr, R.id.fragment_container, "financeFragment", FinanceFragment::class.java)
        dataFragment = checkAndAddFragment(tr, R.id.fragment_container, "dataFragment", DataFragment::class.java)
        optionalStockFragment = checkAndAddFragment(tr, R.id.fragment_container, "optionalStockFragment", OptionalStockFragment::class.java)
        squareFragment = checkAndAddFragment(tr, R.id.fragment_container, "squareFragment", SquareFragment::class.java)
        mineFragment = checkAndAddFragment(tr, R.id.fragment_container, "mineFragment", MineFragment::class.java)

        for (i in fragments.indices) {
            if (i == tabPosition) {
                tr.show(fragments[i])
            } else {
                tr.hide(fragments[i])
            }
        }

        tr.commit()
    }

    /**
     * The tab bar is a platform Fragment, so it goes through the platform fragment manager; it
     * keeps its own selected position across recreation.
     */
    private fun setupBottomTab() {
        bottomTabFragment = fragmentManager.findFragmentByTag("bottomTabFragment") as BottomTabFragment?
        if (bottomTabFragment == null) {
            bottomTabFragment = BottomTabFragment()
            fragmentManager.beginTransaction()
                    .add(R.id.bottom_tab_container, bottomTabFragment, "bottomTabFragment")
                    .commit()
        }
    }

    override fun onTabChange(position: Int) {
        // Leaving the optional-stock tab drops its edit mode.
        if (tabPosition == TAB_OPTIONAL_STOCK && position != TAB_OPTIONAL_STOCK) {
            optionalStockFragment?.changeToOtherPage()
        }

        val tr = fragmentManager.beginTransaction()
        tr.hide(fragments[tabPosition])
        tabPosition = position
        tr.show(fragments[tabPosition])
        tr.commit()
    }

    override fun onTabDoubleClick(position: Int) {
        when (position) {
            TAB_FINANCE -> financeFragment?.scrollToTop()
            TAB_DATA -> dataFragment?.scrollToTop()
            TAB_OPTIONAL_STOCK -> optionalStockFragment?.scrollToTop()
            TAB_SQUARE -> squareFragment?.scrollToTop()
        }
    }

    override fun onBackPressed() {
        // True means the optional-stock tab used the press to leave edit mode.
        if (optionalStockFragment?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The optional-stock tab starts its company search from this activity, so the picked
        // company arrives here.
        if (resultCode == 100 && requestCode == OptionalStockFragment.REQUEST_SEARCH_COMPANY) {
            data?.getParcelableExtra<Company>("com")?.let {
                optionalStockFragment?.addStock(it)
            }
        }
    }

    companion object {
        const val TAB_FINANCE = 0
        const val TAB_DATA = 1
        const val TAB_OPTIONAL_STOCK = 2
        const val TAB_SQUARE = 3
        const val TAB_MINE = 4
    }
}
