/*
 * Shows two article lists in one container, one at a time, with two tab buttons switching between
 * them. Both fragments are created from the activity's intent extras and committed together, with
 * the latest list shown and the hot list hidden. Each tab click hides one fragment and shows the
 * other in a new transaction. currentIndex records which tab is active, and selectLast/selectHot
 * restyle the buttons to match.
 */
package cn.lanvavik.adatafintech.ui.finance.author.article

import android.os.Bundle

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.ui.finance.author.article.hot.PaperHotFragment
import cn.lanvavik.adatafintech.ui.finance.author.article.last.PaperLastFragment
import cn.lanvavik.adatafintech.util.BundleCompat

import kotlinx.android.synthetic.main.activity_paper.*

import org.jetbrains.anko.onClick

class PaperActivity : LiveneeqActivity() {
    val title = "个人文章"

    /**
     * 0 means the latest list is showing and 1 the hot list; the click handlers compare against it
     * so that tapping the active tab starts no transaction.
     */
    var currentIndex = 0
    var paperLastFragment: PaperLastFragment? = null
    var paperHotFragment: PaperHotFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paper)
        setUpView()
        setUpFragment()
        setUpEvent()
    }

    private fun setUpView() {
        // The "from" extra falls back to an empty string when absent and is passed to
        // setReturnTitle for the return button's label.
        val from = BundleCompat.getString(intent.extras, "from", "")
        setReturnTitle(from)
        titleText.text = title
    }

    private fun setUpFragment() {
        // One transaction adds both fragments under distinct tags and sets their initial
        // visibility, so only the latest list is visible at start.
        val fragmentTransaction = fragmentManager.beginTransaction()
        paperLastFragment = checkAndAddFragment(
                fragmentTransaction,
                R.id.fragment_container,
                "paperLastFragment",
                PaperLastFragment::class.java,
                intent.extras
        )
        paperHotFragment = checkAndAddFragment(
                fragmentTransaction,
                R.id.fragment_container,
                "paperHotFragment",
                PaperHotFragment::class.java,
                intent.extras
        )
        fragmentTransaction
                .show(paperLastFragment)
                .hide(paperHotFragment)
                .commit()
        // Brings the tab styling and currentIndex in line with the fragment shown above.
        selectLast()
    }

    private fun setUpEvent() {
        returnButton.onClick { finish() }
        actionBtn.onClick {
        }
        lastBtn.onClick {
            // The button styling is applied right away, while the committed fragment swap is
            // applied asynchronously by the fragment manager.
            if (currentIndex != 0) {
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.hide(paperHotFragment)
                fragmentTransaction.show(paperLastFragment)
                selectLast()
                fragmentTransaction.commit()
            }
        }
        hotBtn.onClick {
            if (currentIndex != 1) {
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.hide(paperLastFragment)
                fragmentTransaction.show(paperHotFragment)
                selectHot()
                fragmentTransaction.commit()
            }
        }
    }

    /**
     * selectLast and selectHot mirror each other: the active button becomes selected, fake-bold
     * and 16sp, and the other becomes unselected, regular and 14sp.
     */
    private fun selectLast() {
        currentIndex = 0
        lastBtn.isSelected = true
        hotBtn.isSelected = false
        lastBtn.paint.isFakeBoldText = true
        hotBtn.paint.isFakeBoldText = false
        lastBtn.textSize = 16f
        hotBtn.textSize = 14f
    }

    private fun selectHot() {
        currentIndex = 1
        lastBtn.isSelected = false
        hotBtn.isSelected = true
        lastBtn.paint.isFakeBoldText = false
        hotBtn.paint.isFakeBoldText = true
        lastBtn.textSize = 14f
        hotBtn.textSize = 16f
    }
}
