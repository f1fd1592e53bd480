/*
 * Shows the message contact list and the latest action from one pull-to-refresh list. Each refresh
 * asks the presenter for the contacts and the last action at the same time, whether it comes from
 * a pull, from the automatic start 100 ms after the view is created, or from a message-change
 * event. The presenter answers through refreshContacts, refreshLastAction or onError, and each of
 * these closes the refresh header. Contacts replace the adapter's whole list, while the action is
 * set on the adapter separately.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Action
import cn.lanvavik.adatafintech.data.dto.IMContacts
import cn.lanvavik.adatafintech.event.IMMessageEvent
import cn.lanvavik.adatafintech.ui.gotoMessageSet
import cn.lanvavik.adatafintech.ui.gotoMessageSingle
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.widget.refresh.SimpleRefreshLayout

import com.joanzapata.iconify.widget.IconTextView

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class MessageListFragment : LiveneeqFragment(), MessageListPresenter.ViewInterface {
    override val layoutId = R.layout.fragment_message_list

    private val presenter = MessageListPresenter(this)
    val adapter = MessageListAdapter()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()

        // This is posted only after setUpView has installed the handler, so the auto-refresh runs
        // onRefreshBegin and the first load needs no pull.
        requireView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).postDelayed({
            requireView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }, 100)
    }

    private fun setUpView() {
        setReturnTitle("我")
        requireView().findViewById<IconTextView>(R.id.titleText).text = "消息"

        // checkCanDoRefresh casts this layout manager to LinearLayoutManager, so changing the
        // manager type breaks that cast.
        requireView().findViewById<RecyclerView>(R.id.rvDatas).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvDatas).adapter = adapter

        requireView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                presenter.loadAllContacts()
                presenter.getLastAction()
            }

            // A pull starts only when the first item is fully visible; with an empty list
            // findFirstCompletelyVisibleItemPosition returns -1, so the isEmpty test is what
            // allows a pull then.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean =
                    (requireView().findViewById<RecyclerView>(R.id.rvDatas).layoutManager as LinearLayoutManager)
                            .findFirstCompletelyVisibleItemPosition() == 0 || adapter.list.isEmpty()
        })
    }

    private fun setUpEvent() {
        requireView().findViewById<IconTextView>(R.id.returnButton).onClick {
            activity.finish()
        }
        requireView().findViewById<IconTextView>(R.id.actionBtn).onClick {
            activity.gotoMessageSet()
        }

        IMMessageEvent.subscribeMessageChange(this) {
            presenter.loadAllContacts()
            presenter.getLastAction()
        }
    }

    override fun refreshContacts(contacts: List<IMContacts>) {
        adapter.list.clear()
        adapter.list.addAll(contacts)
        adapter.notifyDataSetChanged()

        // Both result callbacks close the header, so whichever of the two requests returns first
        // ends the spinner.
        requireView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()

        // Opened from a one-sender notification: go on to the chat with that sender, once.
        contacts.find { it.fromId == activity.intent.getStringExtra(MessageListActivity.EXTRA_USERS_ID) }?.let {
            // Removing the extra keeps later reloads, such as those from message-change events,
            // from matching again; fromId here is already the other party, since the presenter
            // swaps it in for contacts the logged-in user started.
            activity.intent.removeExtra(MessageListActivity.EXTRA_USERS_ID)
            activity.gotoMessageSingle(IMUser(it.fromId, it.name, it.portrait, it.fromUserType, it.isIdentified))
        }
    }

    override fun refreshLastAction(action: Action) {
        adapter.action = action
        adapter.notifyDataSetChanged()

        requireView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    /**
     * Errors show a toast and close the refresh header, as a result does.
     */
    override fun onError(message: String, throwable: Throwable) {
        activity.toast(message)
        requireView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }
}
