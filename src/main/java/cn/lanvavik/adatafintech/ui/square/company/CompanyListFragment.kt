/*
 * Shows companies grouped by category: a ViewPager holds one RecyclerView page per category, a
 * horizontal bar of text cells mirrors those pages, and a grid menu fades in over the list with
 * the same categories. Categories arrive from the presenter in getCategories, which builds the
 * pages, the menu and the bar, then starts a refresh. The views, loadingMores and categories lists
 * share one index per category, and presenter callbacks pass that index to update the matching
 * adapter and loader. Every change of category goes through positionChanged, which keeps the
 * pager, the bar and the menu selection in step.
 */
package cn.lanvavik.adatafintech.ui.square.company

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.SectionsCompany
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.dto.search.SearchResultType
import cn.lanvavik.adatafintech.ui.gotoCompanyWebViewer
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.search.SearchActivity
import cn.lanvavik.adatafintech.util.LoadingMore

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.fragment_square_company.*

import org.jetbrains.anko.act
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class CompanyListFragment : LiveneeqFragment(), CompanyListPresenter.ViewInterface {
    companion object {
        /**
         * Length in milliseconds of both the menu fade and the backdrop colour change.
         */
        const val ANIMATION_DURATION = 100L
        /**
         * Columns of the category grid; the grid list is padded with blank cells up to a multiple
         * of this.
         */
        const val TABLE_COLUMN_COUNT = 3
    }

    override val layoutId = R.layout.fragment_square_company

    private val presenter = CompanyListPresenter(this)

    /**
     * One LoadingMore per page, at the same index as in views; its hasMore and isLoading flags are
     * set by the presenter callbacks below.
     */
    var loadingMores: MutableList<LoadingMore> = arrayListOf()

    /**
     * Kept so that a toggle can cancel the running animation before starting the reverse one.
     */
    var alphaAnimator: ValueAnimator? = null
    var colorAnimator: ValueAnimator? = null

    /**
     * Last alpha and colour written by an animator, so a new animation starts where the previous
     * one stopped rather than at its end value.
     */
    var oldAlpha: Float = 0f
    var oldColor: Int = 0

    /**
     * True while the category menu is open; toggleMenu flips it and onBackPressed reads it.
     */
    var isShow = false

    /**
     * Entry i holds the adapter and list view for categories[i]; the pager adapter serves these
     * views by position.
     */
    val views: MutableList<Pair<CompanyListAdapter, RecyclerView>> = arrayListOf()
    val categories = ArrayList<Category>()
    val naviTvs = ArrayList<TextView>()
    /**
     * Last selected position; positionChanged sets it and uses it for the menu highlight.
     */
    var currentIndex: Int? = 0

    /**
     * Width of one navigation cell, a third of the scroll view; it stays 0 until the first layout
     * sets it.
     */
    var textWidth: Int = 0
    /**
     * Last horizontal offset of the navigation bar, stored by the scroll listener and read when a
     * touch is released.
     */
    var scrollX: Int = 0
    var oldNaviTextView: TextView? = null
    /**
     * Number of real categories in the menu, counted before the blank padding cells are added.
     */
    var menuItemCount: Int = 0

    private val menuAdapter = CompanyMenuAdapter(object : CompanyMenuAdapter.ItemListener {
        override fun onItemClick(index: Int) {
            // the blank cells that fill up the last grid row are not selectable
            if (index + 1 <= menuItemCount) {
                // Jumps to the page without smooth scrolling, then closes the menu.
                positionChanged(index, false)
                toggleMenu()
            }
        }
    })

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpView()
        setUpEvent()

        // Pages, menu and bar are only built once the presenter answers with getCategories.
        presenter.getAllCategoryBySection()
    }

    private fun setUpView() {
        returnButton.setText("广场")

        // The pages are the RecyclerViews in views; the adapter starts empty and is notified once
        // getCategories fills views.
        pagerData.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup?, position: Int): Any {
                val view = views[position].second
                container?.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
                if (obj is View) container?.removeView(obj)
            }

            // instantiateItem returns the view itself as the key, so an equality check matches a
            // page to its view.
            override fun isViewFromObject(view: View?, obj: Any?): Boolean = obj == view

            override fun getCount(): Int = views.count()
        }

        // A down event that reaches the table toggles the menu and is consumed; other events go to
        // the table's own touch handling.
        menuTable.onTouch { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    toggleMenu()
                    true
                }
                else -> {
                    view.onTouchEvent(event)
                }
            }
        }

        refreshLayout.setPtrHandler(object : PtrHandler {
            // A pull is allowed only when the current page is scrolled to its first item or is
            // empty, and its adapter has isServerError set; with no pages yet it is refused.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return if (views.size > 0) {
                    val layoutManager = (views[pagerData.currentItem].second.layoutManager as LinearLayoutManager)
                    (
                            layoutManager.findFirstCompletelyVisibleItemPosition() == 0 || views[pagerData.currentItem].first.list.size <= 0) && views[pagerData.currentItem].first.isServerError
                } else {
                    false
                }
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                val index = pagerData.currentItem
                with(views[index].first) {
                    page = 1
                    // Reloads the visible page from page 1; the post-increment sends 1 and leaves
                    // page at 2, so the next load-more asks for page 2.
                    presenter.refresh(index, categories[index].id, page++)
                }
            }
        })
    }

    private fun setUpEvent() {
        returnButton.onClick {
            activity.finish()
        }

        menuBtn.onClick {
            toggleMenu()
        }

        searchBtn.onClick {
            // Opens a search limited to companies, with request code 201 for its result.
            SearchActivity.start(activity, SearchResultType.TYPE_ONLY_COMPANY, false, requestCode = 201)
        }
    }

    /**
     * Builds one navigation cell; its full-size layout params are replaced with textWidth-wide
     * ones after the first layout.
     */
    fun createTextView(text: String): TextView =
            TextView(act).apply {
                setText(text)
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                gravity = Gravity.CENTER
                textSize = 14f
                textColor = ContextCompat.getColor(act, R.color.gray21)
                paint.isFakeBoldText = true
            }

    fun onSearchDone(com: Company) {
        gotoCompanyWebViewer(activity, "找企业", com)
    }

    /**
     * Puts an extra first entry with an empty id ahead of the server categories, in both this list
     * and the menu, so pager, bar and menu positions match; categories[i].id is what refresh and
     * load-more send for page i.
     */
    override fun getCategories(categories: List<Category>) {
        this.categories.clear()
        this.categories.add(Category("", "全部公司"))
        this.categories.addAll(categories)

        menuAdapter?.list?.clear()
        menuAdapter?.list?.add(Category("", "全部公司"))
        menuAdapter?.list?.addAll(categories)
        // Taken before setUpTextViews pads the menu list, so it counts only real entries.
        menuItemCount = menuAdapter?.list?.size ?: 0

        // One page per category, created in order so the list indexes match.
        for (i in 0..(this.categories.count() - 1)) {
            createRecyclerView(i)
        }

        pagerData.adapter.notifyDataSetChanged()
        pagerData.setCurrentItem(0)

        setUpTextViews()
        setUpScrollViewEvent()

        // Loads the first page's data once the layout is set up.
        autoRefresh()
    }

    private fun setUpTextViews() {
        // Example: 7 entries give 7 rem 3 = 1, so 2 blanks are added to make 9; 6 entries give 0,
        // blankCount equals the column count, and nothing is added.
        val blankCount = TABLE_COLUMN_COUNT - (menuAdapter?.list?.size?.rem(TABLE_COLUMN_COUNT) as Int)
        if (blankCount != TABLE_COLUMN_COUNT) {
            for (i in 1..blankCount) {
                menuAdapter?.list?.add(Category("", ""))
            }
        }

        menuAdapter?.notifyDataSetChanged()
        menuAdapter?.setSelectedCategory(0)
        menuTable.layoutManager = GridLayoutManager(activity, TABLE_COLUMN_COUNT)
        menuTable.adapter = menuAdapter

        // p counts the categories; i copies it on each pass so each click handler keeps its own
        // position.
        var p = 0
        // A blank cell before and after the categories lets the first and the last category be
        // scrolled into the middle of the three visible cells.
        val tvBlank1 = createTextView("")
        naviTvs += tvBlank1
        linearLayout.addView(tvBlank1)

        categories.forEach {
            val tv = createTextView(it.name)
            naviTvs += tv
            linearLayout.addView(tv)
            val i = p
            tv.onClick {
                positionChanged(i)
            }

            ++p
        }

        val tvBlank2 = createTextView("")
        naviTvs += tvBlank2
        linearLayout.addView(tvBlank2)
    }

    private fun setUpScrollViewEvent() {
        horizontalScrollView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Runs once: after the first layout each cell gets a third of the scroll view's
                // width, so three cells fill it.
                if (textWidth == 0) {
                    textWidth = (right - left) / 3
                    naviTvs.forEach {
                        it.layoutParams = LinearLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    }
                }
            }
        })

        horizontalScrollView.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                scrollX = horizontalScrollView.scrollX
                // This is the nearest whole cell offset; because of the leading blank cell, the
                // middle visible cell is naviTvs[p + 1], which shows categories[p]. Example: a
                // width of 360 gives textWidth 120, and scrollX 250 gives round(2.08) = 2, so
                // naviTvs[3] (categories[2]) turns blue.
                val p = Math.round(scrollX * 1.0f / textWidth)
                // Recolours only when the middle cell changes, and the previous cell goes back to
                // gray.
                if (naviTvs[p + 1] != oldNaviTextView) {
                    if (oldNaviTextView != null) {
                        oldNaviTextView!!.textColor = ContextCompat.getColor(act, R.color.gray21)
                    }
                    naviTvs[p + 1].textColor = ContextCompat.getColor(act, R.color.blue)
                    oldNaviTextView = naviTvs[p + 1]
                }
            }
        })

        horizontalScrollView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    // On release or cancel the bar snaps to the nearest cell and the pager follows
                    // that category.
                    MotionEvent.ACTION_UP -> {
                        val p = Math.round(scrollX * 1.0f / textWidth)
                        positionChanged(p)
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        val p = Math.round(scrollX * 1.0f / textWidth)
                        positionChanged(p)
                    }
                }

                // Returning false leaves normal scrolling to the scroll view.
                return false
            }
        })
    }

    private fun autoRefresh() {
        // Waits 100 ms, then starts the pull-to-refresh, which calls onRefreshBegin for the page
        // shown at that time.
        refreshLayout.postDelayed(Runnable {
            refreshLayout.autoRefresh()
        }, 100)
    }

    /**
     * Builds page index: its adapter, list view and load-more helper, appended to views and
     * loadingMores so they share that index; the callbacks capture index to tell the presenter
     * which page to update.
     */
    private fun createRecyclerView(index: Int) {
        val adapter = CompanyListAdapter(presenter.getLoginUser(), object : CompanyListAdapter.ItemListener {
            override fun loadImage(view: ImageView, url: String) {
                presenter.loadImageForRound(view, url)
            }

            override fun onClickCompanyName(company: SectionsCompany) {
                // A Company is built from the list item's own fields, with an empty category, for
                // the viewer.
                gotoCompanyWebViewer(activity, "找企业", Company(company.id, company.fullName, company.shortName, company.code, Category("", "")))
            }

            override fun onClickUser(user: User) {
                gotoHomepage(activity, "找企业", user.id, user.userFrom)
            }

            override fun onClickFollow(user: User) {
                presenter.followPerson(index, user.id, user.userFrom)
            }

            override fun onClickUnfollow(user: User) {
                presenter.unfollowPerson(index, user.id, user.userFrom)
            }
        })

        val rv = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(DividerItemDecoration(activity.dip(12)))
            this.adapter = adapter
        }

        val loadingMore = LoadingMore(rv, {
            // Sends the current page number, then advances it; loadmoreFailure steps it back.
            presenter.loadmore(index, categories[index].id, adapter.page++)
        })

        views.add(Pair(adapter, rv))
        loadingMores.add(loadingMore)
    }

    /**
     * Switches the pager without animation, reloads that page, moves the bar so this category sits
     * in the middle cell, and updates the menu highlight.
     */
    private fun positionChanged(position: Int, smooth: Boolean = true) {
        pagerData.setCurrentItem(position, false)
        autoRefresh()

        scrollNaviBarToPosition(position, smooth)
        currentIndex = position

        menuAdapter?.setSelectedCategory(currentIndex ?: 0)
    }

    fun scrollNaviBarToPosition(p: Int, smooth: Boolean) {
        // Example: p 2 with textWidth 120 scrolls to 240, showing naviTvs[2..4], whose middle cell
        // is categories[2].
        val sx = p * textWidth
        // Posted so that it runs after pending layout work.
        horizontalScrollView.post {
            if (smooth)
                horizontalScrollView.smoothScrollTo(sx, 0)
            else
                horizontalScrollView.scrollTo(sx, 0)
        }
    }

    /**
     * Returns false when the press was used to close the open menu, and true when the menu was
     * already closed.
     */
    fun onBackPressed(): Boolean {
        return if (isShow) {
            toggleMenu()

            false
        } else {
            true
        }
    }

    fun createAlphaAnimator(sourceAlpha: Float, targetAlpha: Float, updateListener: (ValueAnimator) -> Unit): ValueAnimator {
        val animator = ValueAnimator.ofFloat(sourceAlpha, targetAlpha)
        animator.duration = ANIMATION_DURATION
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { updateListener(it) }

        return animator
    }

    fun createColorAnimator(sourceColor: Int, targetColor: Int, updateListener: (ValueAnimator) -> Unit): ValueAnimator {
        // ArgbEvaluator blends each colour channel, so the backdrop fades smoothly instead of
        // stepping through raw integer values.
        val animator = ValueAnimator.ofObject(ArgbEvaluator(), sourceColor, targetColor)
        animator.duration = ANIMATION_DURATION
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { updateListener(it) }

        return animator
    }

    fun toggleMenu() {
        // Closing: fades the title bar and the table from the current alpha to 0, and the backdrop
        // to transparent.
        if (isShow) {
            alphaAnimator?.cancel()
            alphaAnimator = createAlphaAnimator(oldAlpha, 0f) {
                val alphaValue = it.animatedValue as Float

                menuTitleBar.alpha = alphaValue
                menuTable.alpha = alphaValue

                oldAlpha = alphaValue
            }
            alphaAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                // The views are hidden only at the end, so the fade stays visible.
                override fun onAnimationEnd(animation: Animator?) {
                    menuTitleBar.visibility = View.INVISIBLE
                    menuTable.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
            alphaAnimator?.start()

            colorAnimator?.cancel()
            colorAnimator = createColorAnimator(oldColor, Color.TRANSPARENT, {
                val colorValue = it.animatedValue as Int
                menuTable.backgroundColor = colorValue
                oldColor = colorValue
            })
            colorAnimator?.start()

            menuBtn.imageResource = R.drawable.ic_row_down
            isShow = false
        } else {
            // Opening: the views are made visible before the fade-in starts from the current
            // alpha.
            menuTitleBar.visibility = View.VISIBLE
            menuTable.visibility = View.VISIBLE

            alphaAnimator?.cancel()
            alphaAnimator = createAlphaAnimator(oldAlpha, 1f) {
                val alphaValue = it.animatedValue as Float

                menuTitleBar.alpha = alphaValue
                menuTable.alpha = alphaValue

                oldAlpha = alphaValue
            }
            alphaAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    // Cancelling a running close animation fires its onAnimationEnd, which hides
                    // the views; making them visible again here undoes that.
                    menuTitleBar.visibility = View.VISIBLE
                    menuTable.visibility = View.VISIBLE
                }
            })
            alphaAnimator?.start()

            colorAnimator?.cancel()
            // The backdrop target is an ARGB colour with alpha 0xA0, a partly transparent black
            // behind the menu.
            colorAnimator = createColorAnimator(oldColor, 0xA0000000.toInt(), {
                val colorValue = it.animatedValue as Int
                menuTable.backgroundColor = colorValue
                oldColor = colorValue
            })
            colorAnimator?.start()

            menuBtn.imageResource = R.drawable.ic_row_up
            isShow = true
        }
    }

    /**
     * Replaces the page's list with fresh data, re-enables load-more and clears the error flag
     * that checkCanDoRefresh reads, then ends the refresh spinner.
     */
    override fun refresh(index: Int, datas: List<SectionsCompany>) {
        views[index].first.list.clear()
        views[index].first.list.addAll(datas)
        views[index].second.adapter.notifyDataSetChanged()
        loadingMores[index].hasMore = true
        loadingMores[index].isLoading = false
        views[index].first.isServerError = false

        refreshLayout.refreshComplete()
    }

    /**
     * Keeps the current list; only the loading flag and the spinner are reset.
     */
    override fun refreshFailure(index: Int) {
        loadingMores[index].isLoading = false

        refreshLayout.refreshComplete()
    }

    /**
     * Appends the next page to the list already shown.
     */
    override fun loadmore(index: Int, datas: List<SectionsCompany>) {
        views[index].first.list.addAll(datas)
        views[index].second.adapter.notifyDataSetChanged()
        loadingMores[index].isLoading = false
    }

    override fun loadmoreFailure(index: Int) {
        // The failed page is asked for again on the next load-more.
        views[index].first.page--
        loadingMores[index].isLoading = false
    }

    /**
     * Sets whether scrolling page index to its end may request more.
     */
    override fun enableLoadmore(index: Int, enable: Boolean) {
        loadingMores[index].hasMore = enable
    }

    /**
     * Only a successful follow updates the adapter's rows for userId; a failure shows nothing
     * here.
     */
    override fun onFollowCallback(index: Int, success: Boolean, userId: String) {
        if (success) {
            views[index].first.onFollow(userId)

            activity.toast("成功关注")
        }
    }

    override fun onUnfollowCallback(index: Int, success: Boolean, userId: String) {
        if (success) {
            views[index].first.onUnfollow(userId)

            activity.toast("成功取消关注")
        }
    }

    /**
     * Marks the page's adapter as failed; checkCanDoRefresh reads this flag.
     */
    override fun onError(index: Int, message: String, throwable: Throwable) {
        activity.toast(message)
        views[index].first.isServerError = true
    }

    /**
     * Only shows a toast; no pages, menu or bar are built, so the screen stays empty.
     */
    override fun getCategoriesFailure(message: String, throwable: Throwable) {
        activity.toast(message)
    }
}
