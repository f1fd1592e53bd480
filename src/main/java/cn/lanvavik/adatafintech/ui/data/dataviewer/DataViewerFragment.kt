/*
 * Shows a scrollable stock table for one list type chosen from a menu of eight types, and keeps a
 * horizontal picker bar, a drop-down menu and the table in step. Each navigation goes through
 * navigateTo, which marks the chosen menu button, centres that type in the picker bar and asks the
 * presenter for a first page. The presenter answers through the ViewInterface callbacks, which
 * fill the shared headers and list and set LoadingMore's flags. Later pages are requested by
 * LoadingMore using the page counter, and the menu overlay fades in or out through two animators
 * that resume from the last animated alpha and color.
 */
package cn.lanvavik.adatafintech.ui.data.dataviewer

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.Plate
import cn.lanvavik.adatafintech.data.dto.StockList
import cn.lanvavik.adatafintech.ui.gotoCompanyWebViewer
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.widget.table.StockTableAdapter
import cn.lanvavik.adatafintech.widget.table.StockTableCellAdapter
import cn.lanvavik.adatafintech.widget.table.TableRowVO

import kotlinx.android.synthetic.main.fragment_data_dataviewer.*

import org.jetbrains.anko.act
import org.jetbrains.anko.alert
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.toast

class DataViewerFragment : LiveneeqFragment(), DataViewerPresenter.ViewInterface {
    override val layoutId = R.layout.fragment_data_dataviewer
    val presenter = DataViewerPresenter(this)
    val naviTextViews = ArrayList<TextView>()
    val naviBtns = arrayListOf<TextView>()
    /**
     * Button ids in the same order as naviType, so naviIds[i] is the button for naviType[i].
     */
    val naviIds = arrayListOf(R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu5, R.id.menu6, R.id.menu7, R.id.menu8)
    val naviType = StockList.TYPE.values()
    /**
     * Index in naviType of the selected type; -1 until the first navigateTo, which stands in the
     * current index so the deselect step has a valid target.
     */
    var oldNaviPosition = -1

    val list = arrayListOf<TableRowVO>()
    val adapter = StockTableAdapter(list, false)

    val headers = ArrayList<String>()
    val headerAdapter = StockTableCellAdapter(headers)
    var type = StockList.TYPE.neeq_list
    /**
     * Next page for LoadingMore to request; the first page comes from firstFetch, and clearTable
     * resets this to 2 for every new list.
     */
    var page = 2
    var notify_type = 0
    var seo_type = 1
    /**
     * The first value of each pair is the code passed to the presenter and the second is the label
     * shown in the selector and the dialog; index 0 is used by default.
     */
    var notifyTypes = arrayListOf(Pair(0, "全部"), Pair(1, "协议转做市"), Pair(2, "挂牌即做市"), Pair(3, "新增做市商"), Pair(4, "减少做市商"))
    var seoTypes = arrayListOf(Pair(1, "定增增发预案"), Pair(2, "已完成的定向增发"), Pair(3, "定增融资增发"))

    companion object {
        const val ANIMATION_DURATION = 100L
    }

    /**
     * Replaces the whole table with a fresh first page; an empty header list means there is
     * nothing more to load, and a page under 20 rows is taken as the last, so 20 rows leaves
     * hasMore true and 13 rows sets it false.
     */
    override fun onFirstFetchingDone(type: StockList.TYPE, headers: ArrayList<String>, tableRowVOs: ArrayList<TableRowVO>) {
        if (headers.size > 0) {
            loadingMore.hasMore = true
            if (tableRowVOs.size < 20) {
                loadingMore.hasMore = false
            }
        } else {
            loadingMore.hasMore = false
        }
        // Cleared here so LoadingMore can fire again; clearTable set it true while this fetch was
        // running.
        loadingMore.isLoading = false
        this.headers.clear()
        this.headers.addAll(headers)
        this.list.clear()
        this.list.addAll(tableRowVOs)
        headerAdapter.notifyDataSetChanged()
        adapter.notifyDataSetChanged()
        adapter.resetRecyclerViewsPosition()
    }

    /**
     * Appends a later page; the same 20-row rule decides whether LoadingMore keeps asking for
     * more.
     */
    override fun onFetchedMore(type: StockList.TYPE, tableRowVOs: ArrayList<TableRowVO>) {
        if (tableRowVOs.size < 20) {
            loadingMore.hasMore = false
        } else {
            loadingMore.hasMore = true
        }
        this.list.addAll(tableRowVOs)
        adapter.notifyDataSetChanged()
        loadingMore.isLoading = false
    }

    lateinit var loadingMore: LoadingMore

    override fun toast(msg: String) {
        act.toast(msg)
    }

    var cities: ArrayList<Plate>? = null
    var sws: ArrayList<Plate>? = null

    /**
     * Plates arrive asynchronously after getPlateList, so navigateTo for a regional or Shenwan
     * list may run before they are set and has to handle null; such a list, only cleared then, is
     * navigated to again here and fetched.
     */
    override fun platesLoaded(cities: ArrayList<Plate>, sws: ArrayList<Plate>) {
        this.cities = cities
        this.sws = sws
        if (type == StockList.TYPE.regional_plates || type == StockList.TYPE.apply_plates) {
            oldNaviPosition = -1
            navigateTo(type)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Started first so the city and Shenwan lists are more likely to be in place before a
        // plate list is chosen.
        presenter.getPlateList()

        val from = arguments.getString("from", "")
        setReturnTitle(from)
        returnButton.onClick {
            activity.finish()
        }

        // The "type" argument is required: casting a missing value to the non-null TYPE throws
        // here.
        type = arguments.getSerializable("type") as StockList.TYPE
        tableHeadLine.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        tableHeadLine.adapter = headerAdapter

        // The row adapter is given the header line as well as its own RecyclerView.
        adapter.hookRecyclerView(tableHeadLine)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // Only rows whose stock has a company_id open the company page; a missing name or code is
        // passed as an empty string.
        adapter.onStockClickListener = {
            val stock = it.stock
            if (stock != null && stock.company_id != null) {
                gotoCompanyWebViewer(activity, "数据一览", Company(stock.company_id!!, stock.name ?: "" ,"", stock.company_code ?: "", Category("", "")))
            }
        }

        // Each trigger posts the current page and then increments it, so successive calls request
        // 2, 3, 4 and so on until clearTable sets it back.
        loadingMore = LoadingMore(recyclerView) {
            presenter.loadMore(type, page++, _id, notify_type, seo_type)
        }

        setupNavigateBar(view)
    }

    var textWidth = 0
    var scrollX = 0

    /**
     * Builds three linked controls that must agree on the selected index: the menu buttons, the
     * picker bar of centred labels and the table type. Widths are only known after layout, so the
     * real first navigation happens in the layout listener.
     */
    fun setupNavigateBar(view: View?) {
        naviIds.forEachIndexed { i, id ->
            var btn = this.view?.findViewById(id) as TextView
            // The tag holds the type so the shared click handler can read it back from the clicked
            // view.
            btn.tag = naviType[i]
            naviBtns.add(btn)
            btn.onClick {
                navigateTo((it as TextView).tag as StockList.TYPE)
                toggleMenu()
            }
        }

        val lt = LayoutTransition()
        lt.setDuration(ANIMATION_DURATION)
        // Only removals and changes animate; views that appear are shown at once, and the menu
        // fade is handled separately by toggleMenu.
        lt.disableTransitionType(LayoutTransition.APPEARING)
        (view as ViewGroup).layoutTransition = lt
        menuTitleBar.visibility = View.INVISIBLE
        menu.visibility = View.INVISIBLE

        menuBtn.onClick {
            toggleMenu()
        }

        // The menu view acts as a backdrop: any press on it closes the menu and consumes the
        // event, while other actions go to the view's own handling.
        menu.onTouch { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    toggleMenu()
                    true
                }
                else -> {
                    view.onTouchEvent(motionEvent)
                }
            }
        }

        fun createTextView(text: String): TextView {
            val tv = TextView(act)
            tv.text = text
            tv.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            tv.gravity = Gravity.CENTER
            tv.textSize = 14f
            tv.setTextColor(ContextCompat.getColor(act, R.color.gray21))
            tv.paint.isFakeBoldText = true
            return tv
        }

        // blank cells at both ends let the first and last item scroll into the middle
        var textView = createTextView("")
        // naviTextViews is therefore offset by one from naviType: naviType[i] is shown by
        // naviTextViews[i + 1].
        naviTextViews.add(textView)
        linearLayout.addView(textView)
        naviBtns.forEachIndexed { index, navi ->
            textView = createTextView(navi.text.toString())
            naviTextViews.add(textView)
            linearLayout.addView(textView)
            textView.onClick {
                // Scrolls smoothly because the user tapped the label in the visible bar.
                navigateTo(naviType[index], true)
            }
        }
        textView = createTextView("")
        naviTextViews.add(textView)
        linearLayout.addView(textView)

        // Runs once, when the scroll view's width is first known (right minus left); each cell
        // becomes a third of it so exactly three cells show, and item p is centred at scrollX = p
        // * textWidth. With a width of 1080, textWidth is 360 and item 2 is centred at scrollX
        // 720.
        horizontalScrollView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (textWidth == 0) {
                val width = right - left
                textWidth = width / 3

                for (textview in naviTextViews) {
                    textview.layoutParams = LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.MATCH_PARENT)
                }

                // Repeated after the widths are set, because the earlier scroll in navigateTo used
                // a textWidth of 0 and left the bar at the start.
                navigateTo(type)
            }
        }

        // Highlights whichever label is nearest the centre while scrolling: with textWidth 360 and
        // scrollX 500, 500/360 rounds to 1, so naviTextViews[2], which is naviType[1], turns blue
        // and the previous one goes back to gray.
        horizontalScrollView.viewTreeObserver.addOnScrollChangedListener {
            scrollX = horizontalScrollView.scrollX
            val p = Math.round(scrollX * 1f / textWidth)
            if (naviTextViews[p + 1] != oldNaviTextView) {
                oldNaviTextView?.setTextColor(ContextCompat.getColor(act, R.color.gray21))
                naviTextViews[p + 1].setTextColor(ContextCompat.getColor(act, R.color.blue))
                oldNaviTextView = naviTextViews[p + 1]
            }
        }

        // On release or cancel the bar snaps to the nearest item and loads it; p indexes naviType
        // directly, unlike the scroll listener, which adds one for the leading blank cell.
        horizontalScrollView.setOnTouchListener { v, motionEvent ->
            var p = 0

            when (motionEvent.action) {
                MotionEvent.ACTION_UP -> {
                    p = Math.round(scrollX * 1f / textWidth)
                    navigateTo(naviType[p], true)
                }
                MotionEvent.ACTION_CANCEL -> {
                    p = Math.round(scrollX * 1f / textWidth)
                    navigateTo(naviType[p], true)
                }
            }

            // Returning false lets the HorizontalScrollView still handle the touch and scroll
            // normally.
            false
        }

        // Applies the initial type before layout so the buttons, the selector and the first fetch
        // are set at once.
        navigateTo(type)
        val pos = naviType.indexOf(type)
        naviTextViews[pos + 1].setTextColor(ContextCompat.getColor(act, R.color.blue))
        oldNaviTextView = naviTextViews[pos + 1]
    }

    var oldNaviTextView: TextView? = null

    /**
     * Posted so that scrolling happens after any pending layout; p is an index into naviType and
     * the blank leading cell makes p * textWidth centre it.
     */
    fun scrollNaviBarToPosition(p: Int, smooth: Boolean) {
        val sx = p * textWidth
        horizontalScrollView.post {
            if (smooth) {
                horizontalScrollView.smoothScrollTo(sx, 0)
            } else {
                horizontalScrollView.scrollTo(sx, 0)
            }
        }
    }

    var _id = 0

    /**
     * Puts the table into a loading state: isLoading true blocks LoadingMore until a fetch
     * callback clears it.
     */
    fun clearTable() {
        loadingMore.hasMore = true
        loadingMore.isLoading = true
        headers.clear()
        headerAdapter.notifyDataSetChanged()
        list.clear()
        adapter.notifyDataSetChanged()
        adapter.resetRecyclerViewsPosition()
        page = 2
    }

    /**
     * Selecting the type already shown only re-centres the bar and does not fetch again, which
     * keeps the layout and touch listeners from reloading the table.
     */
    fun navigateTo(t: StockList.TYPE, smooth: Boolean = false) {
        type = t
        val p = naviType.indexOf(t)

        if (p == oldNaviPosition) {
            scrollNaviBarToPosition(p, smooth)
            return
        }

        if (oldNaviPosition == -1) {
            oldNaviPosition = p
        }
        naviBtns[oldNaviPosition].isSelected = false
        naviBtns[p].isSelected = true
        scrollNaviBarToPosition(p, smooth)
        oldNaviPosition = p
        // Types with a sub-filter show the selector, fetch at once with the first choice, and
        // replace the selector's click handler, so only the current type's dialog is ever
        // reachable.
        when (t) {
            StockList.TYPE.make_market_notify -> {
                selectTypeBtn.visibility = View.VISIBLE
                typeTextView.text = "提示类型"
                var selectNotifyType = { i: Int ->
                    selectedTextView.text = notifyTypes[i].second
                    notify_type = notifyTypes[i].first
                    clearTable()
                    presenter.firstFetch(type, 0, notify_type)
                }
                selectNotifyType(0)
                selectTypeBtn.onClick {
                    activity.alert {
                        items(notifyTypes.map { it.second }) {
                            selectNotifyType(it)
                        }
                    }.show()
                }
            }
            StockList.TYPE.neeq_seo -> {
                selectTypeBtn.visibility = View.VISIBLE
                typeTextView.text = "增发类型"
                var selectSeoType = { i: Int ->
                    selectedTextView.text = seoTypes[i].second
                    seo_type = seoTypes[i].first
                    clearTable()
                    presenter.firstFetch(type, 0, 0, seo_type)
                }
                selectSeoType(0)
                selectTypeBtn.onClick {
                    activity.alert {
                        items(seoTypes.map { it.second }) {
                            selectSeoType(it)
                        }
                    }.show()
                }
            }
            StockList.TYPE.regional_plates -> {
                selectTypeBtn.visibility = View.VISIBLE
                typeTextView.text = "地区"
                val selectCity = { p: Int ->
                    selectedTextView.text = cities!![p].name
                    _id = cities!![p].id
                    clearTable()
                    presenter.firstFetch(type, _id)
                }
                // With no city list yet, the table is cleared and a placeholder shows until
                // platesLoaded fetches; the click handler below reports the missing list instead of
                // opening an empty dialog.
                if (cities != null) {
                    selectCity(0)
                } else {
                    selectedTextView.text = "暂无数据"
                    clearTable()
                }

                selectTypeBtn.onClick {
                    if (cities == null) {
                        toast("加载列表失败")
                        return@onClick
                    }
                    activity.alert {
                        items(cities!!.map { it.name }) {
                            selectCity(it)
                        }
                    }.show()
                }
            }
            StockList.TYPE.apply_plates -> {
                selectTypeBtn.visibility = View.VISIBLE
                typeTextView.text = "申万"
                val selectSws = { p: Int ->
                    selectedTextView.text = sws!![p].name
                    _id = sws!![p].id
                    clearTable()
                    presenter.firstFetch(type, _id)
                }

                // The first Shenwan plate is chosen at once, the same way as the first city for
                // the regional list.
                if (sws != null) {
                    selectSws(0)
                } else {
                    selectedTextView.text = "暂无数据"
                    clearTable()
                }

                selectTypeBtn.onClick {
                    if (sws == null) {
                        toast("加载列表失败")
                        return@onClick
                    }
                    activity.alert {
                        items(sws!!.map { it.name }) {
                            selectSws(it)
                        }
                    }.show()
                }
            }
            else -> {
                // Plain lists have no sub-filter, so the selector is hidden and the list is
                // fetched with defaults only.
                selectTypeBtn.visibility = View.GONE
                clearTable()
                presenter.firstFetch(t)
            }
        }
    }

    /**
     * Returns false when it consumed the press by closing the menu, and true when the caller may
     * go ahead with its normal back handling.
     */
    fun onBackPressed(): Boolean {
        if (isShow) {
            toggleMenu()
            return false
        }
        return true
    }

    var alphaAnimator: ValueAnimator? = null
    var colorAnimator: ValueAnimator? = null
    /**
     * Last alpha and color the animators reached; new animations start from them, so reversing a
     * half-finished fade carries on from where it is instead of jumping.
     */
    var oldAlpha = 0F
    var oldColor = Color.TRANSPARENT
    /**
     * Builds a linear float animator over ANIMATION_DURATION that hands each frame to
     * updateListener; the caller starts it.
     */
    fun createAlphaAnimator(sourceAlpha: Float, targetAlpha: Float, updateListener: (ValueAnimator) -> Unit): ValueAnimator {
        val alphaAnimator = ValueAnimator.ofFloat(sourceAlpha, targetAlpha)
        alphaAnimator.duration = ANIMATION_DURATION
        alphaAnimator.interpolator = LinearInterpolator()
        alphaAnimator.addUpdateListener {
            updateListener(it)
        }
        return alphaAnimator
    }

    fun createColorAnimator(sourceColor: Int, targetColor: Int, updateListener: (ValueAnimator) -> Unit): ValueAnimator {
        // ArgbEvaluator blends the channels of the two packed colors, so the animated value is an
        // Int color.
        val colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), sourceColor, targetColor)
        colorAnimator.duration = ANIMATION_DURATION
        colorAnimator.interpolator = LinearInterpolator()
        colorAnimator.addUpdateListener {
            updateListener(it)
        }
        return colorAnimator
    }


    var isShow = false

    /**
     * Cancels any running fade before starting the opposite one. The open state is stored in
     * isShow right away, so a second tap reverses the direction even while the animation is still
     * running.
     */
    fun toggleMenu() {
        if (isShow) {
            alphaAnimator?.cancel()
            alphaAnimator = createAlphaAnimator(oldAlpha, 0f) {
                val alpha = it.animatedValue as Float
                menuTitleBar.alpha = alpha
                menuLinearLayout.alpha = alpha
                oldAlpha = alpha
            }

            alphaAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                // Hides the views only at the end so the fade-out stays visible; Android also
                // calls onAnimationEnd after a cancel.
                override fun onAnimationEnd(animation: Animator?) {
                    menuTitleBar.visibility = View.INVISIBLE
                    menu.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
            alphaAnimator?.start()

            colorAnimator?.cancel()
            colorAnimator = createColorAnimator(oldColor, Color.TRANSPARENT) {
                val color = it.animatedValue as Int
                menu.setBackgroundColor(color)
                oldColor = color
            }
            colorAnimator?.start()
            menuBtn.setImageResource(R.drawable.ic_row_down)
            isShow = false
        } else {
            // Made visible before the fade-in so the alpha changes can be seen.
            menuTitleBar.visibility = View.VISIBLE
            menu.visibility = View.VISIBLE

            // Cancelling a fade-out still in progress runs its end callback, which hides the views
            // again.
            alphaAnimator?.cancel()
            alphaAnimator = createAlphaAnimator(oldAlpha, 1f) {
                val alpha = it.animatedValue as Float
                menuTitleBar.alpha = alpha
                menuLinearLayout.alpha = alpha
                oldAlpha = alpha
            }

            alphaAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    // Shows the views again after that cancel, so opening the menu during a
                    // fade-out does not leave it invisible.
                    menuTitleBar.visibility = View.VISIBLE
                    menu.visibility = View.VISIBLE
                }
            })
            alphaAnimator?.start()

            colorAnimator?.cancel()
            // A packed ARGB value; toInt is needed because the hex literal is larger than
            // Int.MAX_VALUE and so is typed as a Long.
            val targetColor = 0xa0000000.toInt()
            colorAnimator = createColorAnimator(oldColor, targetColor) {
                val color = it.animatedValue as Int
                menu.setBackgroundColor(color)
                oldColor = color
            }

            colorAnimator?.start()
            menuBtn.setImageResource(R.drawable.ic_row_up)
            isShow = true
        }
    }
}
