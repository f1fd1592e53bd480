/*
 * Shows a finance home screen: an auto-playing banner carousel, rows of module navigation entries,
 * and two paged news lists, "latest" and "hot", under a scrollable header with a tab strip.
 * onViewCreated builds the views first and then asks the presenter for categories, banners and the
 * first page of each list. The presenter answers through the ViewInterface callbacks below, which
 * replace or append adapter data and store the last news and video ids of each list. Those ids are
 * the paging cursors that the load-more callbacks pass back to the presenter. Pull-to-refresh
 * reloads only the list on the selected tab, and onResume and onPause start and stop banner
 * autoplay.
 */
package cn.lanvavik.adatafintech.ui.main.finance

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.ModuleCategory
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.data.dto.RoadshowBanner
import cn.lanvavik.adatafintech.data.dto.search.SearchResultType
import cn.lanvavik.adatafintech.data.dto.video.VideoType
import cn.lanvavik.adatafintech.ui.gotoFinanceNewsList
import cn.lanvavik.adatafintech.ui.gotoFinanceVideoList
import cn.lanvavik.adatafintech.ui.gotoNewsDetail
import cn.lanvavik.adatafintech.ui.gotoVideo
import cn.lanvavik.adatafintech.ui.main.finance.FinancePresenter.NetDataType
import cn.lanvavik.adatafintech.ui.search.SearchActivity
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.util.log
import cn.lanvavik.adatafintech.widget.refresh.HomeRefreshLayout
import cn.lanvavik.adatafintech.widget.refresh.OnRefreshListener
import cn.lanvavik.adatafintech.widget.scrollable.ScrollableHelper.ScrollableContainer
import cn.lanvavik.adatafintech.widget.scrollable.ScrollableLayout
import cn.lanvavik.adatafintech.widget.scrollable.ScrollableRecyclerView
import cn.lanvavik.adatafintech.widget.viewpager.AutoViewPager
import cn.lanvavik.adatafintech.widget.viewpager.LineIndicator
import cn.lanvavik.adatafintech.widget.viewpager.PagerSlidingTabStrip

import com.squareup.picasso.Picasso

import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class FinanceFragment : LiveneeqFragment(), FinancePresenter.ViewInterface {

    /**
     * Created with the fragment as its view, so presenter results arrive in the override methods
     * of this class.
     */
    val presenter = FinancePresenter(this)

    override val layoutId = R.layout.fragment_finance

    /**
     * Uses the whole screen width from system resources, not the fragment's width; the banner
     * height keeps the configured aspect ratio, e.g. a width of 1080 px and a ratio of 2 give a
     * height of 540 px.
     */
    val displayWidth = Resources.getSystem().displayMetrics.widthPixels
    val bannerHeight = (displayWidth / AppConfig.IMAGE_ASPECT_RATIO).toInt()

    /**
     * Backing list for adapterBanner; refreshBanner replaces its contents.
     */
    val banners: ArrayList<RoadshowBanner> = arrayListOf()
    /**
     * Inflates a new page on each instantiateItem call and uses the page view itself as the key
     * object, which isViewFromObject compares with the view.
     */
    var adapterBanner: PagerAdapter = object : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            val item = banners[position]
            // The image height is set to bannerHeight so it matches the pager height set in
            // initBannerView.
            val layout = View.inflate(getView().context, R.layout.item_main_roadshow_banner_page, null).apply {
                findViewById<ImageView>(R.id.ivBanner).apply {
                    layoutParams.height = bannerHeight
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    Picasso.with(context).load(item.img)
                            .placeholder(R.drawable.ic_bg_default)
                            .error(R.drawable.ic_bg_default)
                            .into(this)

                    onClick {
                        // A banner navigates only when resourceId is non-null and non-empty and
                        // actionType is a video type (1 to 3); any other actionType makes the tap
                        // do nothing.
                        item.resourceId?.takeIf { it.isNotEmpty() && item.actionType in 1..3 }?.let {
                            gotoVideo(context, it, VideoType.valueOf(item.actionType))
                        }
                    }
                }
                val tv = findViewById<TextView>(R.id.item_main_roadshow_page_tv)
                // The caption under each banner shows the item's actionTypeText.
                tv.text = item.actionTypeText
            }
            // The adapter must add the page to the container itself; the pager does not do it.
            container!!.addView(layout);
            return layout
        }

        override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
            if (obj is View) {
                container!!.removeView(obj)
            }
        }

        override fun isViewFromObject(view: View?, obj: Any?) = obj == view

        // With an empty banners list the pager has no pages.
        override fun getCount() = banners.size
    }

    /**
     * 新闻
     */
    private val itemListener = object : NewsAdapter.ItemListener {
        // Items of the video type open the video screen with the item's video type; every other
        // type opens the news detail screen, passing an empty string when authId is null.
        override fun onClickItem(data: News) {
            when (data.type) {
                News.Companion.NewsType.video -> gotoVideo(activity, data.id, data.videoTypeEnum)
                else -> gotoNewsDetail(activity, "财经头条", data.id, data.authId.orEmpty())
            }
        }

        override fun onClickItemNewsCategory(category: Category) {
            gotoFinanceNewsList(activity, category)
        }

        override fun onClickItemVideoCategory(category: Category) {
            gotoFinanceVideoList(activity, category)
        }

    }
    /**
     * Two separate adapters share one listener, so both tabs react to taps the same way.
     */
    val latestNewsAdapter = NewsAdapter(itemListener)
    val hotNewsAdapter = NewsAdapter(itemListener)
    /**
     * Both are assigned only when initNewsView builds the list views, so any presenter callback
     * that uses them must run after initNewsView.
     */
    lateinit var latestNewsLoadingMore: LoadingMore
    lateinit var hotNewsLoadingMore: LoadingMore

    // 末页id供分页加载更多使用
    var lastNewsIdByHot: String = ""
    /**
     * Paging cursors start empty, are replaced by each successful refresh or load-more response,
     * and are left unchanged when a request fails.
     */
    var lastVideoIdByHot: String = ""
    var lastNewsIdByLatest: String = ""
    var lastVideoIdByLatest: String = ""

    /**
     * Views are set up before any presenter call, so the adapters and the lateinit loaders exist
     * when results come back.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRefreshLayout()
        initBannerView()
        initNewsView()
        presenter.loadNewsCategory()
        presenter.loadBanner()
        presenter.refreshNewsByLatest()
        presenter.refreshNewsByHot()

        getView().findViewById<ImageView>(R.id.btnSearch).onClick {
            SearchActivity.start(activity, SearchResultType.TYPE_FIRST_NEWS)
        }

    }

    /**
     * Autoplay restarts at a 5000 ms interval only once banners exist; before that, refreshBanner
     * starts it when data arrives.
     */
    override fun onResume() {
        super.onResume()
        if (!banners.isEmpty()) {
            getView().findViewById<AutoViewPager>(R.id.vpBanner).startPlay(5000)
        }

    }

    /**
     * Stops autoplay whether or not any banners were loaded.
     */
    override fun onPause() {
        super.onPause()
        getView().findViewById<AutoViewPager>(R.id.vpBanner).stopPlay()
    }

    fun initRefreshLayout() {
        getView().findViewById<HomeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // Page 0 is the latest list and any other page is the hot list; the matching
                // success or failure callback ends the refresh animation.
                if (getView().findViewById<ViewPager>(R.id.vpNews).currentItem == 0) {
                    presenter.refreshNewsByLatest()
                } else {
                    presenter.refreshNewsByHot()
                }
            }
        })
    }

    fun initBannerView() {
        // banner
        getView().findViewById<AutoViewPager>(R.id.vpBanner).setAdapter(adapterBanner)
        getView().findViewById<AutoViewPager>(R.id.vpBanner).layoutParams.height = bannerHeight
        getView().findViewById<LineIndicator>(R.id.indicator).setIndicatorBackgroundResource(R.color.global_indicator_def_color)
        getView().findViewById<LineIndicator>(R.id.indicator).setIndicatorSelectedBackgroundResource(R.color.global_indicator_focus_color)
        // The indicator is bound to the pager after the adapter is set on it.
        getView().findViewById<LineIndicator>(R.id.indicator).setViewPager(getView().findViewById<AutoViewPager>(R.id.vpBanner))
    }

    /**
     * The two list views are built once and reused by the pager; their order makes tab 0 the
     * latest list and tab 1 the hot list.
     */
    fun initNewsView() {
        // news
        val views = arrayListOf<Pair<String, ScrollableContainer>>(
                "最新资讯" to createLatestNewsView(activity),
                "最热资讯" to createHotNewsView(activity)
        )
        getView().findViewById<ViewPager>(R.id.vpNews).setAdapter(object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup?, position: Int): Any {
                // detach the page from any previous parent before adding it again
                destroyItem((views[position].second as View).parent as ViewGroup?, position, views[position].second)
                // The same view object is returned as the page key, so isViewFromObject matches it
                // by equality.
                container!!.addView(views[position].second as View)
                return views[position].second
            }

            override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
                if (container != null && obj is View) {
                    container.removeView(obj)
                }
            }

            override fun isViewFromObject(view: View?, obj: Any?) = obj == view

            override fun getCount() = views.size
            override fun getPageTitle(position: Int) = views[position].first
        })
        // The scrollable layout starts with the first list as its inner scroll target;
        // onPageSelected below switches the target to whichever list is shown.
        getView().findViewById<ScrollableLayout>(R.id.scrollLayout).helper.setCurrentScrollableContainer(views.first().second)
        getView().findViewById<ViewPager>(R.id.vpNews).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                getView().let {
                    val currentView = views[position].second
                    it.findViewById<ScrollableLayout>(R.id.scrollLayout).helper.setCurrentScrollableContainer(currentView)
                }
            }
        })
        // Blue marks both the selected tab text and the line indicator.
        val blue = resources.getColor(R.color.blue)
        getView().findViewById<PagerSlidingTabStrip>(R.id.tabsMenu).apply {
            // dip converts 14 dp into pixels for the current screen density.
            setTextSize(context.dip(14))
            setTextColor(activity.getResources().getColor(R.color.gray21))
            setTabBackground(android.R.color.transparent)
            setTextColorFocus(blue)
            setUnderlineColor(Color.WHITE)
            setIndicatorHeight(context.dip(2))
            setIndicatorColor(blue)
            setIndicatorType(PagerSlidingTabStrip.Indicator.LINE)
            setShouldExpand(true)
            setViewPager(getView().findViewById<ViewPager>(R.id.vpNews))
        }
    }

    fun scrollToTop() {
        getView().findViewById<ScrollableLayout>(R.id.scrollLayout).scrollToTop()
    }


    /**
     * The load-more lambda reads the cursor fields when it runs, so it always sends the most
     * recently stored latest-list ids.
     */
    fun createLatestNewsView(context: Context): ScrollableContainer {
        return ScrollableRecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = latestNewsAdapter

            latestNewsLoadingMore = LoadingMore(this) {
                presenter.loadmoreNewsByLatest(lastNewsIdByLatest, lastVideoIdByLatest)
            }
        }
    }

    /**
     * Same as the latest view, but bound to the hot adapter, loader and cursors.
     */
    fun createHotNewsView(context: Context): ScrollableContainer {
        return ScrollableRecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = hotNewsAdapter

            hotNewsLoadingMore = LoadingMore(this) {
                presenter.loadmoreNewsByHot(lastNewsIdByHot, lastVideoIdByHot)
            }
        }
    }

    /**
     * Fills both the drawer navigation in the activity and the navigation row in this fragment;
     * either one is skipped when its layout is not found.
     */
    override fun refreshModules(modules: List<ModuleCategory>) {
        val layoutDrawer = activity?.findViewById<ViewGroup>(R.id.view_main_drawer_left_layout_navigation)
        val layoutTabs = view?.findViewById<ViewGroup>(R.id.main_finance_layout_navigation)
        layoutDrawer?.apply { updateNavigation(this, modules) }
        layoutTabs?.apply { updateNavigation(this, modules) }
    }

    /**
     * Pairs children and modules by index up to the smaller count, e.g. 4 children and 6 modules
     * fill only the first 4 children, and children beyond the module count keep their old content.
     * Each child must be a ViewGroup whose second child is a TextView.
     */
    private fun updateNavigation(layout: ViewGroup, modules: List<ModuleCategory>) {
        (0..minOf(layout.childCount, modules.size) - 1).forEach {
            val layoutNav = layout.getChildAt(it) as ViewGroup
            val tvNav = layoutNav.getChildAt(1) as TextView
            tvNav.text = modules[it].name
            layoutNav.tag = modules[it]
            layoutNav.onClick {
                // The module is read back from the tag set above; isArticle equal to 1 opens the
                // news list, and any other value opens the video list.
                val data = it!!.tag as ModuleCategory
                if (data.isArticle != 1) {
                    gotoFinanceVideoList(activity, Category(data.id, data.name))
                } else {
                    gotoFinanceNewsList(activity, Category(data.id, data.name))
                }
                log(data)
            }
        }
    }

    /**
     * Clears the banner error mark, replaces the banner data, sets the adapter on the pager again
     * and starts autoplay at a 5000 ms interval.
     */
    override fun refreshBanner(banners: List<RoadshowBanner>) {

        loadComplete(NetDataType.Banner)

        this.banners.clear()
        this.banners.addAll(banners)
        adapterBanner.notifyDataSetChanged()
        getView().findViewById<AutoViewPager>(R.id.vpBanner).setAdapter(adapterBanner)
        getView().findViewById<AutoViewPager>(R.id.vpBanner).startPlay(5000)

    }

    /**
     * A refresh clears the loading state and turns load-more back on; enableLoadmoreNewsByLatest
     * can turn it off later. It replaces the list and cursors, then ends the refresh animation.
     */
    override fun refreshNewsByLatest(news: News.Companion.PageData) {
        latestNewsLoadingMore.setLoading(false)
        latestNewsLoadingMore.setHasMore(true)

        lastNewsIdByLatest = news.lastNewsId
        lastVideoIdByLatest = news.lastVideoId
        latestNewsAdapter.list.clear()
        latestNewsAdapter.list.addAll(news.data)
        latestNewsAdapter.notifyDataSetChanged()
        getView().findViewById<HomeRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    /**
     * On failure the old items and cursors stay in place; only the loading and refresh states are
     * reset.
     */
    override fun refreshNewsByLatestFailure() {
        latestNewsLoadingMore.setLoading(false)
        getView().findViewById<HomeRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    /**
     * Appends the page to the existing items and moves the cursors forward; the refresh animation
     * is not involved.
     */
    override fun loadmoreNewsByLatest(news: News.Companion.PageData) {
        latestNewsLoadingMore.setLoading(false)
        lastNewsIdByLatest = news.lastNewsId
        lastVideoIdByLatest = news.lastVideoId
        latestNewsAdapter.list.addAll(news.data)
        latestNewsAdapter.notifyDataSetChanged()

    }

    override fun loadmoreNewsByLatestFailure() {
        latestNewsLoadingMore.setLoading(false)
    }

    /**
     * Lets the presenter stop further load-more calls once the latest list has no more pages.
     */
    override fun enableLoadmoreNewsByLatest(enable: Boolean) {
        latestNewsLoadingMore.setHasMore(enable)
    }

    /**
     * Same steps as refreshNewsByLatest, applied to the hot list's loader, cursors and adapter.
     */
    override fun refreshNewsByHot(news: News.Companion.PageData) {
        hotNewsLoadingMore.setLoading(false)
        hotNewsLoadingMore.setHasMore(true)

        lastNewsIdByHot = news.lastNewsId
        lastVideoIdByHot = news.lastVideoId
        hotNewsAdapter.list.clear()
        hotNewsAdapter.list.addAll(news.data)
        hotNewsAdapter.notifyDataSetChanged()
        getView().findViewById<HomeRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    override fun refreshNewsByHotFailure() {
        hotNewsLoadingMore.setLoading(false)
        getView().findViewById<HomeRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    /**
     * Appends to the hot list and moves its cursors forward.
     */
    override fun loadmoreNewsByHot(news: News.Companion.PageData) {
        hotNewsLoadingMore.setLoading(false)
        lastNewsIdByHot = news.lastNewsId
        lastVideoIdByHot = news.lastVideoId
        hotNewsAdapter.list.addAll(news.data)
        hotNewsAdapter.notifyDataSetChanged()
    }

    override fun loadmoreNewsByHotFailure() {
        hotNewsLoadingMore.setLoading(false)
    }

    override fun enableLoadmoreNewsByHot(enable: Boolean) {
        hotNewsLoadingMore.setHasMore(enable)
    }

    /**
     * Data types whose last request failed; being a set, a repeated failure of the same type is
     * stored once. In this class only refreshBanner removes an entry, through loadComplete.
     */
    private val errlist = hashSetOf<NetDataType>()

    /**
     * Records the failing data type and shows the message as a toast; the throwable is not used
     * here.
     */
    override fun onError(message: String, netDataType: NetDataType, throwable: Throwable) {
        errlist.add(netDataType)
        activity.toast(message)
    }

    private fun loadComplete(netDataType: NetDataType) {
        errlist.remove(netDataType)
    }


}
