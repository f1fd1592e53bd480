/*
 * Hosts a three-tab screen whose FilterFragment, CompareFragment and PositionFragment share one
 * container and are switched by hiding and showing, not replacing. tabPosition is the shared index
 * into both the tabs list and the fragments array, so both must keep the same order, and it
 * survives recreation through the saved state. selectStocksToCompare and selectStocksToSuggest
 * pass stocks on and move the tab, while activity results and bus events are routed to the
 * matching fragment.
 */
package cn.lanvavik.adatafintech.ui.data.stockselector

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.QSReqBody
import cn.lanvavik.adatafintech.data.dto.Stock
import cn.lanvavik.adatafintech.ui.data.stockselector.compare.CompareFragment
import cn.lanvavik.adatafintech.ui.data.stockselector.filter.FilterFragment
import cn.lanvavik.adatafintech.ui.data.stockselector.position.PositionFragment
import cn.lanvavik.adatafintech.ui.data.stockselector.position.PositionVO

import com.joanzapata.iconify.widget.IconTextView

import org.jetbrains.anko.onClick

class StockSelectorActivity : LiveneeqActivity() {
    var compareFragment: CompareFragment? = null
    var filterFragment: FilterFragment? = null
    var positionFragment: PositionFragment? = null

    val tabs = ArrayList<TextView>()
    var tabPosition = 0
    var req: QSReqBody? = null


    /**
     * Built on first use, which is inside setupFragments after all three fields are assigned;
     * reading it earlier would fail on a null. Array order fixes the tab index: 0 filter, 1
     * compare, 2 position.
     */
    val fragments by lazy { arrayOf<LiveneeqFragment>(filterFragment!!, compareFragment!!, positionFragment!!) }

    fun selectStocksToCompare(stocks : ArrayList<Stock>){
        compareFragment?.selectStocks(stocks)
        changeTab(1)
    }

    fun selectStocksToSuggest(stocks : ArrayList<Stock>){
        positionFragment?.selectStocks(stocks)
        changeTab(2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_data_stockselector)

        // 为按钮赋值
        tabs.add(findViewById(R.id.tab1) as TextView)
        tabs.add(findViewById(R.id.tab2) as TextView)
        tabs.add(findViewById(R.id.tab3) as TextView)

        // Restored before setupTabs and setupFragments run, so a recreated screen reselects and
        // shows the same tab as before.
        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt("tabPosition")
        }

        setReturnTitle( intent.getStringExtra("from") )
        (findViewById(R.id.returnButton) as IconTextView).onClick { finish() }

        setupTabs()
        setupFragments()

        // Every QSReqBody posted on the bus is kept in req and handed to the filter fragment.
        bus {
            subscribe(QSReqBody::class.java) {
                req = it
                filterFragment?.onQuotasSetted(it)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.putInt("tabPosition", tabPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // Back steps through the tabs one at a time, for example from tab 2 to 1 to 0, and only
        // leaves the screen from tab 0.
        if (tabPosition != 0) {
            changeTab(tabPosition - 1)
        } else {
            super.onBackPressed()
        }
    }

    fun changeTab(nowPosition: Int) {
        val tr = fragmentManager.beginTransaction()


        // The old tab and fragment are reached through tabPosition before it is overwritten, so
        // the old one is hidden and the new one shown in a single transaction.
        tabs[tabPosition].isSelected = false

        // 把旧的fragment隐藏起来
        tr.hide(fragments[tabPosition])

        tabPosition = nowPosition

        // 设置新的按钮为选中
        tabs[tabPosition].isSelected = true

        // 展示new fragment
        tr.show(fragments[tabPosition])


        tr.commit()
    }

    fun setupTabs() {

        // 设置标签
        for (i in tabs.indices) {
            tabs[i].isSelected = i == tabPosition
        }


        (findViewById(R.id.tab1) as TextView).onClick { changeTab(0) }
        (findViewById(R.id.tab2) as TextView).onClick { changeTab(1) }
        (findViewById(R.id.tab3) as TextView).onClick { changeTab(2) }

    }

    private fun setupFragments() {
        val tr = fragmentManager.beginTransaction()

        filterFragment = checkAndAddFragment(tr, R.id.fragment_container, "roadshowFragment", FilterFragment::class.java)
        compareFragment = checkAndAddFragment(tr, R.id.fragment_container,"dataFragment", CompareFragment::class.java)
        positionFragment = checkAndAddFragment(tr, R.id.fragment_container,"connectionFragment", PositionFragment::class.java)

        // Exactly one fragment, the one at tabPosition, stays visible; the others are hidden in
        // the same commit.
        for (i in fragments.indices) {
            if (i == tabPosition) {
                // 展示当前选中的fragment
                tr.show(fragments[i])
            } else {
                // 隐藏其他fragment
                tr.hide(fragments[i])
            }
        }

        tr.commit()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with code 100 are handled. Request codes 101 and 102 add a picked Company
        // to the compare or position fragment, and 2 and 1 pass a PositionVO or a float array to
        // the position fragment. A null intent is skipped.
        if(resultCode == 100)
            when(requestCode){
                101 -> {
                    data?.let{
                        val com = it.getParcelableExtra<Company>("com")
                        compareFragment?.addStock(com)
                    }
                }

                102 -> {
                    data?.let {
                        val com = it.getParcelableExtra<Company>("com")
                        positionFragment?.addStock(com)
                    }
                }
                2 -> {
                    data?.let {
                        val rlt = it.getParcelableExtra<PositionVO>("rlt")
                        positionFragment?.onPositionsSuggested(rlt)
                    }
                }

                1 -> {
                    data?.let {
                        val rlts = it.getFloatArrayExtra("rlt")
                        positionFragment?.onPositionsResetted(rlts)
                    }
                }
            }
    }
}
