/*
 * Holds the page container that ScrollableLayout hands its scrolling to, and turns the layout's
 * queries and commands into calls on that container's view. Every method reaches the view through
 * getScrollableView, which gives null when no container is set. A null view counts as a page at
 * its top, and flinging or scrolling it does nothing.
 */
package cn.lanvavik.adatafintech.widget.scrollable;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

/**
 * Holds the scrollable page that a ScrollableLayout hands its scrolling on to.
 */
public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        mCurrentScrollableContainer = container;
    }

    View getScrollableView() {
        return mCurrentScrollableContainer == null ? null : mCurrentScrollableContainer.getScrollableView();
    }

    boolean isTop() {
        View view = getScrollableView();
        // Direction -1 asks whether the view can scroll up. A missing view counts as top, which
        // lets the layout move its header.
        return view == null || !view.canScrollVertically(-1);
    }

    void fling(int velocityY) {
        View view = getScrollableView();
        // Only a RecyclerView or a ScrollView is flung. Any other view ignores the fling.
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        }
    }

    void scrollToTop() {
        View view = getScrollableView();
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(0);
        } else if (view != null) {
            view.scrollTo(0, 0);
        }
    }
}
