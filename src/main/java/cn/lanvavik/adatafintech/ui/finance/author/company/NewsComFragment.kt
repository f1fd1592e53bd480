/*
 * Shows the AuthCom rows for the id passed in the arguments, loaded through NewsComPresenter and
 * drawn by NewsComAdapter. A pull-to-refresh, or the automatic refresh started 200 ms after setup,
 * calls listAuthorCom, and the presenter replies through onSucc or onFail, which fill the shared
 * list and end the refresh. Follow and unfollow taps store the row in selectCompany before asking
 * the presenter. On success the row's flag is changed and a UserEvent is sent, which this fragment
 * also receives on the bus and passes to the adapter. setUpView must run before setUpEvent,
 * because the callbacks are attached to the adapter it creates.
 */
package cn.lanvavik.adatafintech.ui.finance.author.company

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoCompanyWebViewer
import cn.lanvavik.adatafintech.util.BundleCompat
import cn.lanvavik.adatafintech.widget.refresh.SimpleRefreshLayout

import com.joanzapata.iconify.widget.IconTextView

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class NewsComFragment : LiveneeqFragment(), NewsComPresenter.ViewInterface {
    private val layoutRes = R.layout.fragment_news_com

    /**
     * The adapter holds this same list object, so onSucc changes it in place instead of assigning
     * a new list.
     */
    val list = mutableListOf<AuthCom>()

    /**
     * Stays null until setUpView runs; until then the ?. calls in setUpEvent and onSucc do
     * nothing.
     */
    var adapter: NewsComAdapter? = null

    val presenter = NewsComPresenter(this)

    override val layoutId: Int get() = layoutRes

    /**
     * Read from the "id" argument, with "" when it is missing, and sent to listAuthorCom on every
     * refresh.
     */
    var id = ""

    /**
     * The row last tapped for follow or unfollow. The success callbacks fall back to it when the
     * returned id matches no row in the list.
     */
    var selectCompany: AuthCom? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        id = BundleCompat.getString(arguments, "id", "")
        val from = BundleCompat.getString(arguments, "from", "")
        setReturnTitle(from)
        requireView().findViewById<IconTextView>(R.id.titleText).text = "报道公司"


        adapter = NewsComAdapter(list)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)

        requireView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                loadData()
            }

            // A pull may start a refresh only when item 0 is completely visible. With no rows the
            // position is -1, so pulling does not refresh.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                val pos = (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager)
                        .findFirstCompletelyVisibleItemPosition()

                if (pos == 0) {
                    return true
                }

                return false
            }
        })

        // Runs 200 ms later on the view's queue. Through onRefreshBegin it makes the first
        // loadData call.
        requireView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).postDelayed({
            requireView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }, 200)
    }

    private fun setUpEvent() {
        //返回按钮
        requireView().findViewById<IconTextView>(R.id.returnButton).onClick {
            activity.finish()
        }

        // Builds a Company from the row's id, name and code, with empty strings for the fields the
        // row lacks.
        adapter?.onItemClick = {
            gotoCompanyWebViewer(activity, "报道公司", Company(it.companyId, it.companyName, "", it.companyCode, Category("", "")))
        }

        // selectCompany is set before the request, so the success callback has a row to update.
        adapter?.onFollowItemClick = {
            selectCompany = it
            presenter.followCompany(it.companyId)
        }

        adapter?.onRemoveItemClick = {
            selectCompany = it
            presenter.unfollowCompany(it.companyId)
        }

        // The event sent from onFollowSucc and onUnFollowSucc comes back here. The adapter is
        // updated through the bus, not directly.
        bus(this@NewsComFragment) {

            subscribe(UserEvent::class.java) {
                if (it.code == UserEvent.EventCode.CODE_MODIFY_FOLLOW_COM) {
                    // The cast throws ClassCastException if an event with this code carries
                    // something other than an AuthCom.
                    val com = it.data as AuthCom

                    adapter?.itemChangeState(com)

                }

            }

        }
    }

    //加载内容
    private fun loadData() {
        presenter.listAuthorCom(id)
    }


    override fun onSucc(result: List<AuthCom>) {
        // Clearing and then adding replaces all rows, so an empty result empties the list.
        list.clear()
        list.addAll(result)
        adapter?.notifyDataSetChanged()

        requireView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    /**
     * The tip for the failure comes from the presenter through showTips; here only the refresh
     * indicator is stopped.
     */
    override fun onFail() {
        requireView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    override fun onFollowSucc(id: String) {
        // The reply is for the row with this id, which need not be the one tapped last. The id
        // passed back from the presenter replaces the row's companyId before the change is
        // broadcast.
        selectCompany = list.find { it.companyId == id } ?: selectCompany
        selectCompany?.companyId = id
        selectCompany?.isMeFollowing = true
        // The !! throws if no row was ever selected.
        UserEvent.sendModifyFollowComEvent(selectCompany!!)
    }

    /**
     * On failure the row and its flag stay unchanged.
     */
    override fun onFollowFail() {

    }

    /**
     * Mirrors onFollowSucc, but sets isMeFollowing to false before sending the same event.
     */
    override fun onUnFollowSucc(id: String) {
        selectCompany = list.find { it.companyId == id } ?: selectCompany
        selectCompany?.companyId = id
        selectCompany?.isMeFollowing = false
        UserEvent.sendModifyFollowComEvent(selectCompany!!)
    }

    override fun onUnFollowFail() {
    }

    override fun showTips(msg: String) {
        activity.toast(msg)
    }

}
