/*
 * Asks for more data when a RecyclerView with a LinearLayoutManager reaches its last adapter
 * position. This happens either when a child view is added while the list is at the end, or when
 * the user scrolls upward (dy < 0) with the last item visible. isLoading blocks repeat requests
 * until it is cleared, and hasMore is mirrored into the adapter when the adapter implements
 * HeaderLoadingMoreAdapter.
 */
package cn.lanvavik.adatafintech.util

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

class HeaderLoadingMore(val recyclerView: RecyclerView, val onRequestLoadingMore: () -> Unit) {
    var isLoading: Boolean = false
    var hasMore: Boolean = false
        set(value) {
            field = value
            if (!value) {
                isLoading = false
            }
            (recyclerView.adapter as? HeaderLoadingMoreAdapter)?.let { it.hasMore = value }
        }

    init {
        recyclerView.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewRemoved(parent: View, child: View) {
            }

            override fun onChildViewAdded(parent: View, child: View) {
                if (isAtLast(recyclerView)) {
                    if (hasMore && !isLoading) {
                        isLoading = true
                        onRequestLoadingMore()

                    }
                }
            }
        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isAtLast(recyclerView) && dy < 0) {
                    if (hasMore && !isLoading) {
                        isLoading = true
                        onRequestLoadingMore()
                    }
                }
            }
        })
    }

    @JvmName("loadingTo") fun setLoading(value: Boolean) { isLoading = value }

    @JvmName("hasMoreTo") fun setHasMore(value: Boolean) { hasMore = value }

    private fun isAtLast(recyclerView: RecyclerView) : Boolean {
        // This cast requires a LinearLayoutManager. With an empty adapter, lastPosition is -1 and
        // findLastVisibleItemPosition returns NO_POSITION (-1), so an empty list counts as being
        // at the end.
        val lastVisibleItemPosition = (recyclerView.getLayoutManager() as LinearLayoutManager).findLastVisibleItemPosition()
        val lastPosition = recyclerView.adapter.getItemCount() - 1
        return lastVisibleItemPosition >= lastPosition
    }



    interface HeaderLoadingMoreAdapter {
        var hasMore: Boolean
    }
}
