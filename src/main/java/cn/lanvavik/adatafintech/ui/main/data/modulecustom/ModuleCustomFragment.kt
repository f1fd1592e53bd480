/*
 * Builds a module-customisation screen: a fixed list of ModuleVO rows, split into two sections by
 * header rows, shown by a ModuleAdapter and reordered by dragging through an ItemTouchHelper. The
 * helper and adapter refer to each other: the adapter's touch handler calls helper.startDrag, and
 * the helper's onMove swaps entries in list and reports the move to adapter. onViewCreated
 * attaches the layout manager, adapter and helper to the same RecyclerView and sets the back
 * button and its title.
 */
package cn.lanvavik.adatafintech.ui.main.data.modulecustom

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment

import com.joanzapata.iconify.widget.IconTextView

import java.util.Collections

import org.jetbrains.anko.onClick

class ModuleCustomFragment: LiveneeqFragment(),ModuleCustomPresenter.ViewInterface {

    override val layoutId: Int = R.layout.fragment_data_main_module_custom

    /**
     * Order sets the sections: a header at 0, three items, a header at 4, then two items. Rows
     * without an explicit type are items.
     */
    val list = arrayListOf(
        ModuleVO().apply {
            type = ModuleVO.HEADER
            title = "已选择模块"
        },
        ModuleVO().apply {
            title = "新三板做市"
        },
        ModuleVO().apply {
            title = "新三板挂牌"
        },
        ModuleVO().apply {
            title = "新三板分红"
        },
        ModuleVO().apply {
            type = ModuleVO.HEADER
            title = "未选择模块"
        },

        ModuleVO().apply {
            title = "五分钟涨跌幅"
        },
        ModuleVO().apply {
            title = "关注排行"
        }
    )

    /**
     * adapter is declared below this initializer, but the callback reads it only when a move
     * happens, after construction is complete.
     */
    val helper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?): Int {
            // Only vertical drags are allowed, and no swipe flags are given.
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            return ItemTouchHelper.Callback.makeFlag(
                ItemTouchHelper.ACTION_STATE_DRAG,
                dragFlags)
        }

        // With long press off, a drag starts only from ModuleAdapter's touch handler on a row's
        // right edge.
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val oldPosition = viewHolder.adapterPosition
            val newPosition = target.adapterPosition
            // Only the top header is protected. Example: dragging the item at 1 onto the header at
            // 0 is refused, while dragging the item at 3 onto the header at 4 swaps them and moves
            // the item into the second section.
            if(target is ModuleAdapter.HeaderViewHolder && newPosition==0){
                return false
            }else {
                // Swapping the data and reporting the move together keep adapter positions in step
                // with list.
                Collections.swap(list, oldPosition, newPosition)
                adapter.notifyItemMoved(oldPosition, newPosition)
                return true
            }
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {
        }

        override fun chooseDropTarget(
            selected: RecyclerView.ViewHolder?,
            dropTargets: MutableList<RecyclerView.ViewHolder>?,
            curX: Int,
            curY: Int
        ): RecyclerView.ViewHolder? {
            return super.chooseDropTarget(selected, dropTargets, curX, curY)
        }
    })

    val adapter: ModuleAdapter = ModuleAdapter(
        list,helper
    )
    val presenter = ModuleCustomPresenter(this)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The "from" argument, defaulting to empty, becomes the return title.
        val string = arguments.getString("from", "")
        setReturnTitle(string)
        getView().findViewById<IconTextView>(R.id.returnButton)
            .onClick {
                activity.finish()
            }

        getView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(this@ModuleCustomFragment.activity)
        getView().findViewById<RecyclerView>(R.id.recyclerView)
            .adapter = adapter

        // The helper is attached after the adapter is set, so the views it drags belong to this
        // adapter.
        helper.attachToRecyclerView(getView().findViewById<RecyclerView>(R.id.recyclerView))
    }
}
