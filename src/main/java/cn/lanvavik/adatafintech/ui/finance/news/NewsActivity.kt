/*
 * Shows a news screen for one category at a time, with a title that opens a dropdown menu for
 * switching categories. onCreate reads the starting category from the intent, asks NewsPresenter
 * for the menu list, shows that category's fragment and wires the buttons. The categories list is
 * shared by reference with NewsMenuAdapter, so the items the presenter delivers through
 * loadMenuData become the menu rows. Picking a row replaces currentCategory and calls
 * setUpCurrentFragment. That method keeps one fragment per category name in the fragments map and,
 * on later switches, only hides or shows them.
 */
package cn.lanvavik.adatafintech.ui.finance.news

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.ModuleCategory
import cn.lanvavik.adatafintech.data.dto.search.SearchResultType
import cn.lanvavik.adatafintech.ui.finance.news.article.NewsArticleFragment
import cn.lanvavik.adatafintech.ui.finance.news.video.NewsVideoFragment
import cn.lanvavik.adatafintech.ui.search.SearchActivity

import com.joanzapata.iconify.widget.IconTextView

import java.io.Serializable

import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.toast

class NewsActivity : LiveneeqActivity(), NewsPresenter.ViewInterface {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finance_headlines_news)

        // setUpView must run first, because it sets currentCategory, which setUpCurrentFragment
        // reads and which is null until then.
        setUpView()
        setUpCurrentFragment()
        setUpEvent()
    }

    val presenter = NewsPresenter(this)
    var currentCategory: ModuleCategory? = null
    /**
     * The adapter below receives this same list object, so it must be appended to rather than
     * replaced, or the menu would keep showing the old list.
     */
    var categories: MutableList<ModuleCategory> = arrayListOf()
    /**
     * Holds the fragments already added, keyed by category name; both lookups and inserts use
     * currentCategory's name, so two categories with the same name would share one fragment.
     */
    var fragments: MutableMap<String, LiveneeqFragment>? = hashMapOf()
    var popupMenu: PopupWindow? = null

    val adapter = NewsMenuAdapter(object : NewsMenuAdapter.ItemListener {
        override fun onItemClick(category: ModuleCategory) {
            // Selecting the category already shown only closes the menu, and the match is made by
            // id, not by name.
            if (currentCategory?.id != category.id) {
                currentCategory = ModuleCategory(category.id, category.name, 1, null)
                (findViewById(R.id.titleText) as TextView).text = currentCategory?.name
                setUpCurrentFragment()
            }
            popupMenu?.dismiss()
        }
    }, categories)

    private fun setUpView() {
        // An intent without a "category" extra throws here, so the screen cannot start without
        // one.
        currentCategory = intent?.getParcelableExtra<Category>("category")?.let {
            ModuleCategory(it.id, it.name, 1, null)
        } ?: throw NullPointerException()

        setReturnTitle("财经头条")
        (findViewById(R.id.titleText) as TextView).text = currentCategory?.name

        presenter.getMenuList()
    }

    private fun setUpCurrentFragment() {
        // Example: starting on A creates A; switching to B creates B and hides A; going back to A
        // takes this cached branch, which hides both and shows A again.
        if (fragments?.keys?.contains(currentCategory?.name) ?: throw NullPointerException()) {
            fragmentManager.beginTransaction().apply {
                fragments?.entries?.forEach {
                    hide(it.value)
                }
                show(fragments?.get(currentCategory?.name))
                commit()
            }
        } else {
            val bundle = Bundle()
            bundle.putSerializable("category", currentCategory as Serializable?)

            val transaction = fragmentManager.beginTransaction()

            // Only the name in the first branch gets NewsVideoFragment, and every other name gets
            // NewsArticleFragment; both receive the category in the bundle under "category".
            val fragment = when (currentCategory?.name) {
                "直播新三板" -> transaction.checkAndAddFragment(
                        res = R.id.fragment_container,
                        tag = currentCategory!!.name,
                        fragment = NewsVideoFragment::class.java,
                        bundle = bundle)
                else -> transaction.checkAndAddFragment(
                        res = R.id.fragment_container,
                        tag = currentCategory!!.name,
                        fragment = NewsArticleFragment::class.java,
                        bundle = bundle)
            }

            // The new fragment is stored in the map before commit, so the next switch to this name
            // takes the cached branch instead of adding a second fragment.
            transaction.apply {
                fragments?.entries?.forEach {
                    hide(it.value)
                }
                show(fragment)
                fragments?.put(currentCategory!!.name, fragment ?: throw NullPointerException())
                commit()
            }
        }
    }

    private fun setUpEvent() {
        (findViewById(R.id.returnButton) as IconTextView).onClick {
            finish()
        }

        (findViewById(R.id.actionBtn) as ImageView).onClick {
            // Only the four listed names open a search, so for any other category the button does
            // nothing.
            currentCategory?.let {
                when (it.name) {
                    "直播新三板" -> SearchActivity.start(this@NewsActivity, SearchResultType.TYPE_SANBAN_VIDEO, false)
                    "解读新三板" -> SearchActivity.start(this@NewsActivity, SearchResultType.TYPE_SANBAN_ARTICLE, false)
                    "大文创资本论" -> SearchActivity.start(this@NewsActivity, SearchResultType.TYPE_DAWENCHUANG, false)
                    "大智造资本论" -> SearchActivity.start(this@NewsActivity, SearchResultType.TYPE_DAZHIZHAO, false)
                }
            }
        }

        (findViewById(R.id.titleText) as TextView).onClick {
            showMenu()
        }
    }

    private fun showMenu() {
        // The popup is built once and then reused, and later calls just show it again below the
        // header.
        if (popupMenu != null) {
            popupMenu?.showAsDropDown(findViewById(R.id.headerView) as RelativeLayout)
        } else {
            val view: View = LayoutInflater.from(this)
                    .inflate(R.layout.view_headlines_news_menu, null)

            val recyclerView = view.findViewById(R.id.recyclerView) as RecyclerView
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter

            popupMenu = PopupWindow(
                    view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    true
            ).apply {
                contentView = view
                isFocusable = true
                setBackgroundDrawable(ColorDrawable(resources.getColor(android.R.color.transparent)))
                showAsDropDown(findViewById(R.id.headerView) as RelativeLayout)
            }

            // Touches that no menu row consumes reach this listener: a press dismisses the menu
            // and is consumed, while other actions go to the view's default handling.
            view.onTouch { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        popupMenu?.dismiss()
                        return@onTouch true
                    }
                    else -> {
                        v.onTouchEvent(event)
                    }
                }
            }
        }

        // This runs on every open, so the highlighted row follows currentCategory and the rebind
        // picks up any categories appended since the last open.
        adapter.setSelectedCategory(currentCategory)
    }

    override fun loadMenuData(menu: List<ModuleCategory>) {
        // No change notification is sent here; the rows refresh when showMenu calls
        // setSelectedCategory.
        categories.addAll(menu)
    }

    override fun showTips(msg: String) {
        toast(msg)
    }
}
