/*
 * Coordinates a collapsing header with the page below it. A vertical drag first moves this
 * layout's own scroll between 0 and the header height (mMaxY), and only then reaches the page held
 * by ScrollableHelper. onInterceptTouchEvent decides when a drag belongs here, and onTouchEvent
 * turns each move into a scrollByDelta call. A fast enough release becomes a Scroller fling, which
 * computeScroll animates and hands to the page once the header is gone. mMaxY is set in onMeasure
 * and every scrollTo is clamped to it, so own scrolling has no range until the layout is measured.
 */
package cn.lanvavik.adatafintech.widget.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout whose first child is a header that scrolls away before the current
 * scrollable container (see {@link #getHelper()}) scrolls. The children after the header must
 * fill the layout's own height (for example a tab strip, then a pager with height 0 and weight 1).
 */
public class ScrollableLayout extends LinearLayout {

    private final ScrollableHelper mHelper = new ScrollableHelper();
    private Scroller mScroller;
    /**
     * Obtained on demand by trackVelocity and recycled by endDrag, so it can be null between
     * gestures.
     */
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    /**
     * Direction of the running header fling. It decides which end computeScroll stops at.
     */
    private boolean mFlingUp;
    /**
     * Header height from the last measure. The own scroll range is 0..mMaxY, and it is 0 when the
     * header is missing or GONE.
     */
    private int mMaxY;

    public ScrollableLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    public void scrollToTop() {
        // Stops any header fling first, otherwise computeScroll would keep moving the layout after
        // the jump.
        mScroller.abortAnimation();
        mHelper.scrollToTop();
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        mMaxY = 0;
        if (header != null && header.getVisibility() != GONE) {
            // The header is measured with unspecified height so it takes its natural height, which
            // then becomes the scroll range.
            measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            mMaxY = header.getMeasuredHeight();
        }
        // The content is one header taller than the layout, so that scrolling by the header's
        // height leaves the remaining children filling the visible area.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + mMaxY, MeasureSpec.EXACTLY));
        // If the header shrank, the old scroll lies past the new range and is pulled back. For
        // example, scrollY 300 with a new 200 px header becomes 200.
        if (getScrollY() > mMaxY) {
            scrollTo(0, mMaxY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy and the fling steps also land here and are clamped. With mMaxY 200, y 250 gives
        // 200 and y -10 gives 0.
        super.scrollTo(x, Math.max(0, Math.min(y, mMaxY)));
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) {
            // Scrolling up is possible while the header is partly hidden or while the page is not
            // at its top.
            return getScrollY() > 0 || !mHelper.isTop();
        }
        View view = mHelper.getScrollableView();
        return getScrollY() < mMaxY || (view != null && view.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running header fling, so the finger takes over from where
                // the layout is.
                mScroller.abortAnimation();
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragging(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Returning true once dragging begins takes the rest of the gesture away from the
        // children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkDragging(ev);
                } else {
                    // A finger moving up gives a positive delta. For example, mLastY 500 and y 480
                    // scroll by +20.
                    scrollByDelta((int) (mLastY - ev.getY()));
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    // The tracker's velocity is negated so that a positive value matches scrolling
                    // toward mMaxY. The unit 1000 gives pixels per second.
                    int velocityY = (int) -mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinimumVelocity) {
                        fling(velocityY);
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    private void checkDragging(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Only a mostly vertical move beyond the touch slop counts, so horizontal swipes stay with
        // the children.
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            // Finger up collapses the header; finger down opens it only when the page is at its top.
            boolean canDrag = dy < 0 ? getScrollY() < mMaxY : getScrollY() > 0 && mHelper.isTop();
            if (canDrag) {
                mDragging = true;
                // The drag restarts from this point, so the first scroll step does not include the
                // slop distance.
                mLastY = ev.getY();
                if (getParent() != null) {
                    // Keeps the ancestors from taking the gesture once this layout owns it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
    }

    private void scrollByDelta(int delta) {
        View view = mHelper.getScrollableView();
        if (delta > 0) {
            // An upward move uses the header's remaining room first and passes the rest to the
            // page. With mMaxY 200, scrollY 190 and delta 30, the layout scrolls 10 and the page
            // scrolls 20.
            int own = Math.min(delta, mMaxY - getScrollY());
            scrollBy(0, own);
            if (delta > own && view != null && view.canScrollVertically(1)) {
                view.scrollBy(0, delta - own);
            }
        } else if (delta < 0) {
            // A downward move scrolls the page until it reaches its top, and only after that
            // brings the header back.
            if (view != null && !mHelper.isTop()) {
                view.scrollBy(0, delta);
            } else {
                scrollBy(0, delta);
            }
        }
    }

    private void fling(int velocityY) {
        // These flings belong wholly to the page: downward while the page is not at its top, or
        // upward with the header already gone.
        if ((velocityY < 0 && !mHelper.isTop()) || (velocityY > 0 && getScrollY() >= mMaxY)) {
            mHelper.fling(velocityY);
            return;
        }
        mFlingUp = velocityY > 0;
        // The Scroller is given unbounded limits, because computeScroll does the clamping and the
        // handover itself.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            if (mFlingUp && y >= mMaxY) {
                // The header is gone: the rest of the fling goes to the page.
                scrollTo(0, mMaxY);
                // The Scroller's remaining speed carries on into the page, so the motion continues
                // without stopping.
                int velocity = (int) mScroller.getCurrVelocity();
                mScroller.abortAnimation();
                mHelper.fling(velocity);
            } else if (!mFlingUp && y <= 0) {
                scrollTo(0, 0);
                mScroller.abortAnimation();
            } else {
                scrollTo(0, y);
                // Frames keep being requested until the Scroller finishes or reaches one of the
                // ends above.
                postInvalidateOnAnimation();
            }
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each gesture starts with an empty history, so earlier moves do not skew the release
            // speed.
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endDrag() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
