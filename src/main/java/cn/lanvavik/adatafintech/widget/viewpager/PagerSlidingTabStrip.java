/*
 * Shows one clickable title per ViewPager page in a horizontally scrolling row and colours the
 * selected title. It draws a thin underline and, for the LINE type, a bar that slides between tabs
 * while the pager scrolls. setViewPager requires an adapter, registers a page listener and builds
 * the tabs. The listener stores mCurrentPosition and mCurrentPositionOffset for onDraw and scrolls
 * the row to follow the swipe; it also stores mSelectedPosition, which sets the text colours. Tabs
 * are rebuilt only by setViewPager and setShouldExpand; the other setters restyle or redraw the
 * existing tabs.
 */
package cn.lanvavik.adatafintech.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标题，当前页的标题变色，下方的指示线随滑动移动
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public enum Indicator {
        LINE
    }

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;

    /**
     * These hold the page at the left of the pager's visible area and the fraction scrolled past
     * it, both written by onPageScrolled; onDraw interpolates the indicator from them.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    /**
     * This is the page whose title gets mTextColorFocus. It changes on onPageSelected, not at each
     * step of a swipe.
     */
    private int mSelectedPosition;

    private int mTextSize;
    private int mTextColor = Color.GRAY;
    private int mTextColorFocus = Color.BLACK;
    private int mUnderlineColor = 0x1A000000;
    private int mUnderlineHeight;
    private int mIndicatorColor = Color.BLACK;
    private int mIndicatorHeight;
    /**
     * The field starts as null, so onDraw draws the moving line only after
     * setIndicatorType(Indicator.LINE).
     */
    private Indicator mIndicatorType;
    /**
     * When true, tabs get width 0 and weight 1, so they share the row's width equally; otherwise
     * each tab wraps its title.
     */
    private boolean mShouldExpand;
    private int mTabPadding;
    private int mTabBackgroundResId;
    /**
     * scrollToChild leaves this much content (52 dp by default) visible to the left of the tab it
     * follows.
     */
    private int mScrollOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill-viewport stretches the tab row to at least the strip's width, which expanded tabs
        // need to share. setWillNotDraw(false) is required because a ViewGroup otherwise skips
        // onDraw, where the lines are painted.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The defaults are converted to device pixels: 14 sp text, 1 dp underline, 2 dp indicator,
        // 12 dp side padding and a 52 dp scroll margin. The matching setters take pixels.
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
        mUnderlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        mScrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
    }

    public void setViewPager(ViewPager pager) {
        // Failing here lets createTabs read the adapter without a null check.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentPositionOffset = positionOffset;
                View tab = mTabsContainer.getChildAt(position);
                if (tab != null) {
                    // The row scrolls in step with the swipe. Halfway from tab 2 (200 px wide) to
                    // tab 3, the offset is 0.5 x 200 = 100, so the target is tab 2's left edge
                    // plus 100 px, minus mScrollOffset.
                    scrollToChild(position, (int) (positionOffset * tab.getWidth()));
                }
                // Redraws so the indicator follows the new offset.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                mSelectedPosition = position;
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When the swipe settles, the row snaps to the final page's tab with no partial
                // offset.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollToChild(mPager.getCurrentItem(), 0);
                }
            }
        });
        createTabs();
    }

    private void createTabs() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            // The loop index is copied into a final local so each click listener opens its own
            // page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams params = mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabsContainer.addView(tab, params);
        }
        // Positions are reset to the pager's current page, so the line and colours match it before
        // any scroll callback arrives.
        mCurrentPosition = mPager.getCurrentItem();
        mSelectedPosition = mCurrentPosition;
        mCurrentPositionOffset = 0f;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // Padding, background, text size and colour are reapplied to every tab on each call,
            // so a setter's change also reaches tabs built earlier.
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            if (mTabBackgroundResId != 0) {
                tab.setBackgroundResource(mTabBackgroundResId);
            }
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTextColor(i == mSelectedPosition ? mTextColorFocus : mTextColor);
        }
        invalidate();
    }

    /**
     * The target is the tab's left edge plus the offset, moved back by mScrollOffset except at the
     * very start (tab 0, offset 0), where it stays 0. HorizontalScrollView.scrollTo clamps values
     * outside the scroll range, so tab 0 with a 30 px offset still lands at 0.
     */
    private void scrollToChild(int position, int offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        int scrollX = tab.getLeft() + offset;
        if (position > 0 || offset > 0) {
            scrollX -= mScrollOffset;
        }
        scrollTo(scrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While there are no tabs nothing is drawn, not even the underline.
        int count = mTabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        mPaint.setColor(mUnderlineColor);
        // The underline spans the whole tab row, which can be wider than the strip when it
        // scrolls.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);

        // The bounds check keeps getChildAt from returning null when the stored page has no tab.
        if (mIndicatorType == Indicator.LINE && mCurrentPosition < count) {
            View current = mTabsContainer.getChildAt(mCurrentPosition);
            float left = current.getLeft();
            float right = current.getRight();
            // Between two pages the line slides from one tab towards the next.
            if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
                View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
                // This is linear interpolation. With the current tab at 0 to 100, the next at 100
                // to 250 and an offset of 0.4, the line runs from 40 to 160.
                left = left + (next.getLeft() - left) * mCurrentPositionOffset;
                right = right + (next.getRight() - right) * mCurrentPositionOffset;
            }
            mPaint.setColor(mIndicatorColor);
            canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
        }
    }

    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateTabStyles();
    }

    public void setTextColorFocus(int textColorFocus) {
        mTextColorFocus = textColorFocus;
        updateTabStyles();
    }

    public void setUnderlineColor(int underlineColor) {
        mUnderlineColor = underlineColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorType(Indicator indicatorType) {
        mIndicatorType = indicatorType;
        invalidate();
    }

    /**
     * Layout params are fixed when a tab is created, so the tabs must be rebuilt. Without a pager
     * there are no tabs yet, and setViewPager will pick up the flag.
     */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        if (mPager != null) {
            createTabs();
        }
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        mTabBackgroundResId = resId;
        updateTabStyles();
    }
}
