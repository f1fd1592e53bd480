/*
 * Shows the user's starred stocks in a RecyclerView and lets them delete entries in an edit mode.
 * The presenter fetches the list and reports back through onListChanged, which merges the result
 * into the list the adapter reads. StarStockEvent messages from the bus add or remove a company
 * through the presenter. Entering edit mode snapshots the list into listOriginal. Delete taps
 * change only the local list. Leaving edit mode either restores the snapshot or, after
 * confirmation, sends the removed ids to the presenter.
 */
package cn.lanvavik.adatafintech.ui.main.optionalstock

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.search.SearchResultType
import cn.lanvavik.adatafintech.event.StarStockEvent
import cn.lanvavik.adatafintech.ui.gotoCompanyWebViewer
import cn.lanvavik.adatafintech.ui.search.SearchActivity
import com.joanzapata.iconify.widget.IconTextView
import org.jetbrains.anko.alert
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class OptionalStockFragment : LiveneeqFragment(), OptionalStockPresenter.ViewInterface {
    companion object {
        const val REQUEST_SEARCH_COMPANY = 101
    }

    val presenter = OptionalStockPresenter(this)
    override val layoutId = R.layout.fragment_optionalstock

    /**
     * This is the same ArrayList instance the adapter was built with, so it is changed in place
     * with clear and addAll, never reassigned, and each change is followed by a notify call.
     */
    val list = arrayListOf<StockVO>()
    val adapter = OptionalStockAdapter(list)

    val layoutManager by lazy {
        LinearLayoutManager(activity)
    }

    /**
     * Filled when edit mode starts; it is used both to restore the list and to find which ids were
     * deleted.
     */
    val listOriginal = arrayListOf<StockVO>()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        setupRecyclerView()

        presenter.fetch()

        bus {
            subscribe(StarStockEvent::class.java) {
                // Any type other than "Add" is handled as a removal.
                if (it.type == "Add") {
                    presenter.add(arrayListOf(it.companyId))
                } else {
                    presenter.remove(arrayListOf(it.companyId))
                }
            }
        }

        // Toggles edit mode based on the adapter's current flag.
        requireView().findViewById<IconTextView>(R.id.editBtn).onClick {
            setInEditState(!adapter.inEdit)
        }
    }

    fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = this@OptionalStockFragment.layoutManager
            adapter = this@OptionalStockFragment.adapter
        }

        adapter.run {
            onItemClickListener = {
                gotoCompanyWebViewer(activity, "自选股", Company(it.id, it.name, "", it.code, Category("", "")))
            }

            // Removes the item only locally. The position is read before removal so
            // notifyItemRemoved gets the old index. Nothing is sent to the presenter until edit
            // mode is confirmed.
            onItemDeleteBtnClickListener = {
                val pos = list.indexOf(it)
                this@OptionalStockFragment.list.remove(it)
                adapter.notifyItemRemoved(pos)
            }

            onAddClickListener = {
                SearchActivity.start(activity, SearchResultType.TYPE_ONLY_COMPANY, false,
                        requestCode = REQUEST_SEARCH_COMPANY)
            }
        }
    }

    fun addStock(com: Company) {
        presenter.add(arrayListOf(com.id))
    }

    override fun onListChanged(list: List<StockVO>) {
        // The copy keeps the incoming order, so after the merge the shown list follows the server
        // list even when old, unchanged objects are reused.
        val tmpList = arrayListOf<StockVO>().also { it.addAll(list) }
        val toRefresh = arrayListOf<Int>()
        (0..list.lastIndex).forEach {
            val id = list[it].id
            val same = this.list.filter {
                it.id == id
            }

            // Matching is by id, then by equals. For example, if the current list holds an item
            // with id 7 that equals the incoming one, the existing object is placed at that index;
            // otherwise the index is recorded in toRefresh.
            if (!same.isEmpty() && same[0] == list[it]) {
                tmpList[it] = same[0]
            } else {
                toRefresh.add(it)
            }
        }

        // Replacing the contents in place keeps the adapter's reference valid.
        this.list.clear()
        this.list.addAll(tmpList)
        adapter.notifyDataSetChanged()
    }

    /**
     * After a 500 ms delay, any pending deletions are discarded by restoring the snapshot without
     * asking.
     */
    fun changeToOtherPage() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).postDelayed({
            if (adapter.inEdit) {
                adapter.inEdit = false
                list.clear()
                list.addAll(listOriginal)

                adapter.notifyDataSetChanged()
                requireView().findViewById<IconTextView>(R.id.editBtn).text = "编辑"
            }
        }, 500)
    }

    fun setInEditState(inEdit: Boolean) {
        if (inEdit) {
            // Edit mode is refused with a toast when there is nothing to edit.
            if (list.size == 0) {
                activity.toast("暂无自选股可以编辑")
            } else {
                adapter.inEdit = true
                adapter.notifyDataSetChanged()

                listOriginal.clear()
                listOriginal.addAll(list)

                requireView().findViewById<IconTextView>(R.id.editBtn).text = "完成"
            }
        } else {
            // Equal sizes are taken to mean nothing was deleted, so the snapshot is restored and
            // no dialog is shown.
            if (list.size == listOriginal.size) {
                adapter.inEdit = false
                list.clear()
                list.addAll(listOriginal)
                adapter.notifyDataSetChanged()

                requireView().findViewById<IconTextView>(R.id.editBtn).text = "编辑"
            } else {
                activity.alert("确认修改") {
                    positiveButton("确定") {
                        adapter.inEdit = false
                        adapter.notifyDataSetChanged()

                        // 删除
                        val toDelete = listOriginal.filter {
                            !list.contains(it)
                        }.map {
                            it.id
                        }
                        presenter.remove(toDelete)

                        requireView().findViewById<IconTextView>(R.id.editBtn).text = "编辑"
                    }

                    // Cancelling puts back every deleted item from the snapshot.
                    negativeButton("取消") {
                        adapter.inEdit = false

                        list.clear()
                        list.addAll(listOriginal)
                        adapter.notifyDataSetChanged()

                        requireView().findViewById<IconTextView>(R.id.editBtn).text = "编辑"
                    }
                }.show()
            }
        }
    }

    /**
     * Returns true when the back press was used to leave edit mode, so the caller should not
     * handle it further.
     */
    fun onBackPressed(): Boolean {
        if (adapter.inEdit) {
            setInEditState(false)
            return true
        }

        return false
    }

    fun scrollToTop() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
    }
}
