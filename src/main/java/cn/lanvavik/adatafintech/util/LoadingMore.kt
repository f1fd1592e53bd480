/*
 * Calls onRequestLoadingMore when a RecyclerView with a LinearLayoutManager shows its last item.
 * It requests at most once until the caller sets hasMore again. Two triggers check for this: a
 * child view being added, and a downward scroll. isLoading blocks repeat requests; assigning
 * hasMore clears it and copies the value to an adapter that implements LoadingMoreAdapter. The
 * caller must set hasMore to true for any request to fire.
 */
package cn.lanvavik.adatafintech.util

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

class LoadingMore(val recyclerView: RecyclerView, val onRequestLoadingMore: () -> Unit) {
    /**
     * Adapters implementing this receive every value assigned to hasMore.
     */
    interface LoadingMoreAdapter {
        var hasMore: Boolean
    }

    /**
     * Set to true just before each request, and no request fires while it is true.
     */
    var isLoading: Boolean = false

    var hasMore: Boolean = false
        get() {
            return field
        }
        set(value) {
            // Either value ends the load in progress, so the next request can fire.
            field = value
            isLoading = false

            recyclerView.adapter.let {
                when (it) {
                    is LoadingMoreAdapter -> it.hasMore = value
                }
            }
        }

    /**
     * These accessors expose the same two flags under other JVM names; every hasMore write goes
     * through the setter above and so also resets isLoading.
     */
    var loading: Boolean
        @JvmName("loading") get() = isLoading
        @JvmName("loading") set(value) { isLoading = value }

    var isHasMore: Boolean
        get() = hasMore
        @JvmName("hasMore") set(value) { hasMore = value }

    @JvmName("loadingTo") fun setLoading(value: Boolean) { isLoading = value }

    @JvmName("hasMoreTo") fun setHasMore(value: Boolean) { hasMore = value }

    init {
        recyclerView.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                // Checking when a child is added covers a first page that fits on screen, which
                // gives no scroll event to trigger the next page.
                if (isAtLast(recyclerView) && hasMore && isLoading.not()) {
                    isLoading = true
                    onRequestLoadingMore()
                }
            }

            override fun onChildViewRemoved(parent: View, child: View) {
            }

        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy > 0 limits this to scrolling toward the end of the list.
                if (isAtLast(recyclerView) && dy > 0 && hasMore && isLoading.not()) {
                    isLoading = true
                    onRequestLoadingMore()
                }
            }
        })
    }

    private fun isAtLast(recyclerView: RecyclerView): Boolean {
        // Requires a LinearLayoutManager or a subclass; any other layout manager makes this cast
        // fail.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        // With 20 items, lastPosition is 19, and this returns true once item 19 is visible; an
        // empty adapter gives -1, which findLastVisibleItemPosition also returns, so the result is
        // true.
        val lastPosition = recyclerView.adapter.itemCount - 1

        return lastVisibleItemPosition >= lastPosition
    }
}
