/*
 * Shows two video lists as pages of a ViewPager, each a RecyclerView with its own adapter, and
 * shares one pull-to-refresh header between them while each list has its own load-more. Refresh
 * and load-more requests go to NewsVideoPresenter, chosen by the current page index, and the
 * presenter answers through the ViewInterface overrides below, which replace or append adapter
 * items and clear the loading flags. Page 0 is the column list and page 1 the witness list; the
 * pages list, the tab colours and the refresh routing all depend on that order. Tapping a video in
 * either list opens it through gotoVideo.
 */
package cn.lanvavik.adatafintech.ui.finance.news.video

import android.app.Activity
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Direction
import cn.lanvavik.adatafintech.data.dto.video.Video
import cn.lanvavik.adatafintech.ui.gotoVideo
import cn.lanvavik.adatafintech.util.LoadingMore

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.fragment_finance_headlines_video_list.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class NewsVideoFragment : LiveneeqFragment(), NewsVideoPresenter.ViewInterface {


    override val layoutId = R.layout.fragment_finance_headlines_video_list

    /**
     * Built with this fragment as its view, so its results arrive through the override methods
     * further down.
     */
    val presenter = NewsVideoPresenter(this)
    /**
     * Kept in pager order, so an index here equals a ViewPager position.
     */
    val views = ArrayList<RecyclerView>()
    /**
     * The adapters are fields rather than part of the view, so their lists outlive a recreated
     * view and setUpView can skip the first refresh when data is already there.
     */
    val columnAdapter = NewsVideoColumnAdapter(object : NewsVideoColumnAdapter.ItemListener {
        override fun onClickPlayVideo(video: Video) {
            activity.gotoVideo(video)
        }
    })
    var columnRecyclerView: RecyclerView? = null
    val witnessAdapter = NewsVideoWitnessAdapter(object : NewsVideoWitnessAdapter.ItemListener {
        override fun onClickPlayVideo(video: Video) {
            activity.gotoVideo(video)
        }
    })
    var witnessRecyclerView: RecyclerView? = null
    /**
     * Assigned only while the pages are built in setUpView; a presenter callback before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var columnLoadingMore: LoadingMore
    lateinit var witnessLoadingMore: LoadingMore

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        // The fragment can outlive its view, so pages from an earlier view are dropped first.
        views.clear()
        views.add(createColumnVideoView(activity))
        views.add(createWitnessVideoView(activity))
        // The pager never builds pages itself: instantiateItem attaches the stored RecyclerView
        // and returns it as the page key, so isViewFromObject matches when the key is that same
        // view.
        viewPager.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup?, position: Int): Any {
                var view = views[position]
                container?.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
                if (obj is View && container != null) {
                    container.removeView(obj)
                }
            }

            override fun isViewFromObject(view: View?, obj: Any?): Boolean {
                return obj == view
            }

            override fun getCount(): Int {
                return views.size
            }
        }

        // 下拉刷新
        refreshLayout.ptrHandler = object : PtrHandler {
            // Only the visible page is refreshed; the other page keeps its current items.
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                if (viewPager.currentItem == 0) {
                    presenter.refreshVideoByVideo("", "", Direction.old)
                } else {
                    presenter.refreshVideoByCompany(Direction.old)
                }
            }

            // The pull is allowed only when the current list shows its first item completely or
            // has no items. Example: with 20 items and item 3 as the first fully visible one, this
            // returns false and the gesture scrolls the list instead.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                val layoutManager = views[viewPager.currentItem].layoutManager as LinearLayoutManager
                val size = if (viewPager.currentItem == 0) {
                    columnAdapter.list.size
                } else {
                    witnessAdapter.list.size
                }
                return layoutManager.findFirstCompletelyVisibleItemPosition() == 0 || size <= 0
            }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Switching pages recolours both tab labels and refreshes the new page if it has no
            // items yet, so a page's first visit loads data.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    columnTv.textColor = resources.getColor(R.color.blue)
                    witnessTv.textColor = resources.getColor(R.color.gray_text)
                    if (columnAdapter.list.isEmpty()) {
                        refreshLayout.autoRefresh()
                    }
                } else {
                    witnessTv.textColor = resources.getColor(R.color.blue)
                    columnTv.textColor = resources.getColor(R.color.gray_text)
                    if (witnessAdapter.list.isEmpty()) {
                        refreshLayout.autoRefresh()
                    }
                }
            }
        })
        // Page 0 is selected by default and onPageSelected does not fire for it, so its tab colour
        // is set here.
        columnTv.textColor = resources.getColor(R.color.blue)

        if (columnAdapter.list.isEmpty()) {
            // Posted to run 100 ms later on the layout's message queue instead of inside this
            // setup call.
            refreshLayout.postDelayed({
                refreshLayout.autoRefresh()
            }, 100)
        }
    }

    private fun setUpEvent() {
        columnTv.onClick {
            // Jumps without animation; onPageSelected still runs and updates tab colours and any
            // empty-page refresh.
            viewPager.setCurrentItem(0, false)
        }
        witnessTv.onClick {
            viewPager.setCurrentItem(1, false)
        }
    }

    private fun createWitnessVideoView(activity: Activity): RecyclerView {
        witnessRecyclerView = RecyclerView(activity)
        witnessRecyclerView?.adapter = witnessAdapter
        witnessRecyclerView?.layoutManager = LinearLayoutManager(activity)


        // Passes the id of the last loaded item as the point to continue from, so each load-more
        // asks for the items after what is shown.
        witnessLoadingMore = LoadingMore(witnessRecyclerView!!) {
            val witnessVideo = witnessAdapter.list.last()
            presenter.loadmoreVideoByCompany(witnessVideo.id, Direction.old)
        }
        // The witness list starts loading as soon as its page is built, without the refresh
        // header; the column list instead waits for the delayed autoRefresh in setUpView.
        presenter.refreshVideoByCompany(Direction.old)
        return witnessRecyclerView!!
    }

    private fun createColumnVideoView(activity: Activity): RecyclerView {
        columnRecyclerView = RecyclerView(activity)
        columnRecyclerView?.adapter = columnAdapter
        columnRecyclerView?.layoutManager = LinearLayoutManager(activity)

        columnLoadingMore = LoadingMore(columnRecyclerView!!) {
            val columnVideo = columnAdapter.list.last()
            presenter.loadmoreVideoByVideo("", columnVideo.id, Direction.old)
        }

        return columnRecyclerView!!
    }


    /**
     * A refresh replaces the whole list; the presenter has already set hasMore from this page, so
     * paging starts over even if an earlier load-more had run out of pages.
     */
    override fun refreshColumnVideo(videos: List<Video>) {
        columnAdapter.list.clear()
        columnAdapter.list.addAll(videos)
        columnAdapter.notifyDataSetChanged()

        // Hides the refresh header and clears the loading flag so the list can ask for its next
        // page again.
        refreshLayout.refreshComplete()
        columnLoadingMore.loading = false
    }

    /**
     * On failure the old items stay on screen; only the header and the loading flag are reset.
     */
    override fun refreshColumnFailure() {
        refreshLayout.refreshComplete()
        columnLoadingMore.loading = false
    }

    /**
     * Appended at the end, so the next load-more uses the last item of this page as its starting
     * point.
     */
    override fun loadmoreColumnVideo(videos: List<Video>) {
        columnAdapter.list.addAll(videos)
        columnAdapter.notifyDataSetChanged()

        columnLoadingMore.loading = false
    }

    override fun loadmoreColumnFailure() {
        columnLoadingMore.loading = false
    }

    /**
     * The presenter decides whether more pages exist; the result is stored on this list's
     * LoadingMore.
     */
    override fun enableColumnLoadmore(enable: Boolean) {
        columnLoadingMore.hasMore = enable
    }

    /**
     * Messages from both lists end up here as a toast on the activity.
     */
    override fun onError(message: String, throwable: Throwable) {
        activity.toast(message)
    }


    /**
     * Mirrors refreshColumnVideo: the witness list is replaced in full and its paging starts over.
     */
    override fun refreshWitnessVideo(videos: List<Video>) {
        witnessAdapter.list.clear()
        witnessAdapter.list.addAll(videos)
        witnessAdapter.notifyDataSetChanged()

        refreshLayout.refreshComplete()
        witnessLoadingMore.loading = false
    }

    override fun refreshWitnessFailure() {
        refreshLayout.refreshComplete()
        witnessLoadingMore.loading = false
    }

    /**
     * Appended like loadmoreColumnVideo, moving the witness list's continue point to its new last
     * item.
     */
    override fun loadmoreWitnessVideo(videos: List<Video>) {
        witnessAdapter.list.addAll(videos)
        witnessAdapter.notifyDataSetChanged()

        witnessLoadingMore.loading = false
    }

    override fun loadmoreWitnessFailure() {
        witnessLoadingMore.loading = false
    }

    /**
     * Stores the presenter's answer on the witness list's LoadingMore, separately from the column
     * list.
     */
    override fun enableWitnessLoadmore(enable: Boolean) {
        witnessLoadingMore.hasMore = enable
    }
}
