/*
 * Lets the user pick a contact card from two pages, the users they follow and their followers,
 * shown in a non-swiping pager under one pull-to-refresh layout. A pull starts both presenter
 * requests. Each result replaces its adapter's list and ends the refresh, and each error shows a
 * toast and ends it too. Tapping a row passes this fragment and the user to
 * ContactsSelectorHelper.setResultAndFinish.
 */
package cn.lanvavik.adatafintech.ui.mine.message.cardselector

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.util.ContactsSelectorHelper
import cn.lanvavik.adatafintech.widget.refresh.SimpleRefreshLayout
import cn.lanvavik.adatafintech.widget.viewpager.NoScrollViewPager

import com.joanzapata.iconify.widget.IconTextView

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class NewContactsFragment : LiveneeqFragment(), NewContactsPresenter.ViewInterface {

	override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// setUpView fills the pages before onTabChange(0) selects page 0.
		setUpView()
		setUpEvent()
		onTabChange(0)

		// autoRefresh is posted 100 ms later rather than called inline, and it starts
		// onRefreshBegin just as a manual pull would.
		getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).postDelayed({
			getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).autoRefresh()
		}, 100)
	}

	private fun setUpEvent() {
		getView().findViewById<IconTextView>(R.id.returnButton).onClick {
			activity.finish()
		}
		getView().findViewById<TextView>(R.id.followingBtn).onClick {
			onTabChange(0)
		}
		getView().findViewById<TextView>(R.id.followerBtn).onClick {
			onTabChange(1)
		}
	}

	/**
	 * Index into tab of the highlighted tab. It starts at 0, so the first onTabChange(0) unstyles
	 * and then restyles the same tab.
	 */
	var oldPosition = 0
	/**
	 * Lazy because it needs the inflated view. Index 0 is following and index 1 is followers,
	 * matching page order.
	 */
	val tab: Array<TextView> by lazy {
		arrayOf(getView().findViewById<TextView>(R.id.followingBtn), getView().findViewById<TextView>(
				R.id.followerBtn))
	}

	val presenter = NewContactsPresenter(this)
	override val layoutId: Int
		get() = R.layout.fragment_newcontacts
	/**
	 * Filled in setUpView after the pager adapter is set, then announced with
	 * notifyDataSetChanged.
	 */
	val views = arrayListOf<RecyclerView>()
	val followingAdapter = NewContactsAdapter()
	val followersAdapter = NewContactsAdapter()

	private fun setUpView() {
		setReturnTitle("聊天")
		getView().findViewById<IconTextView>(R.id.tvTitle).text = "选择名片"

		// Pages live in views, so instantiateItem attaches an existing RecyclerView and
		// destroyItem only detaches it. The view itself is the key that isViewFromObject compares.
		getView().findViewById<NoScrollViewPager>(R.id.pagerData).adapter = object : PagerAdapter() {
			override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
				return `object` == view
			}

			override fun instantiateItem(container: ViewGroup?, position: Int): Any? {
				val v = views[position]
				container?.addView(v)
				return v
			}

			override fun getCount(): Int {
				return views.size
			}

			override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
				if (`object` is View) {
					if (container != null) {
						container.removeView(`object`)
					}
				}
			}
		}

		getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).setPtrHandler(object : PtrHandler {
			override fun onRefreshBegin(frame: PtrFrameLayout?) {
				// Both lists reload on every pull, whatever page is shown. Each response calls
				// refreshComplete, so the first response to arrive ends the indicator.
				presenter.refreshFollowMe()
				presenter.refreshFollowing()
			}

			// A pull is allowed when the current page's first row is fully visible, or when that
			// page's adapter is empty. Page 0 is backed by followingAdapter, so an empty following
			// list on page 0 always permits a refresh.
			override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
				// Example: on page 1 with 20 followers and row 3 as the first fully visible row,
				// both tests fail and the pull is refused.
				return (views[getView().findViewById<NoScrollViewPager>(R.id.pagerData).getCurrentItem()]
						.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() ==
						0 || (if
				(getView().findViewById<NoScrollViewPager>(R.id.pagerData).getCurrentItem() == 0)
					followingAdapter.list.size
				else
					followersAdapter.list.size) <=
						0
			}

		})

		// Insertion order sets page order: page 0 is the following list and page 1 is the
		// followers list, as in tab. The check in checkCanDoRefresh relies on this order.
		views.add(createFollowingView())
		views.add(createFollowersView())
		getView().findViewById<NoScrollViewPager>(R.id.pagerData).getAdapter().notifyDataSetChanged()
		getView().findViewById<NoScrollViewPager>(R.id.pagerData).setCurrentItem(0)
	}

	private fun createFollowingView(): RecyclerView {
		val recyclerView = RecyclerView(activity)
		recyclerView.layoutManager = LinearLayoutManager(activity)
		recyclerView.adapter = followingAdapter
		// The same action is used on both pages. It is read only when a row is tapped.
		followingAdapter.onItemClick {
			ContactsSelectorHelper.setResultAndFinish(this, it)
		}
		return recyclerView
	}

	private fun createFollowersView(): RecyclerView {
		val recyclerView = RecyclerView(activity)
		recyclerView.layoutManager = LinearLayoutManager(activity)
		recyclerView.adapter = followersAdapter
		followersAdapter.onItemClick {
			ContactsSelectorHelper.setResultAndFinish(this, it)
		}
		return recyclerView
	}

	/**
	 * With the same index as before, the tab ends selected, bold and at 16. The page switches
	 * without animation.
	 */
	private fun onTabChange(position: Int) {
		tab[oldPosition].isSelected = false
		tab[oldPosition].paint.isFakeBoldText = false
		tab[oldPosition].textSize = 14f
		tab[position].isSelected = true
		tab[position].paint.isFakeBoldText = true
		tab[position].textSize = 16f
		oldPosition = position

		getView().findViewById<NoScrollViewPager>(R.id.pagerData).setCurrentItem(position, false)
	}

	/**
	 * The list is replaced, not appended to, so an empty result clears the page.
	 */
	override fun refreshFollowing(users: List<User>) {
		followingAdapter.list.clear()
		followingAdapter.list.addAll(users)
		followingAdapter.notifyDataSetChanged()
		getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
	}

	override fun refreshFollowMe(users: List<User>) {
		followersAdapter.list.clear()
		followersAdapter.list.addAll(users)
		followersAdapter.notifyDataSetChanged()
		getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
	}

	/**
	 * The current lists are left as they were.
	 */
	override fun onError(message: String, throwable: Throwable) {
		activity.toast(message)
		getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
	}

}
