/*
 * Lays out a horizontal row of equal-width tabs and draws them as one segmented control whose end
 * tabs get their own outer shape. Each added child is tagged with its index and given a click
 * listener. A click on a new index updates the shared currentItem, restyles every tab and reports
 * the index to the optional listener. updateTabStyles runs after every add, so the first, middle
 * and last shapes follow the current count.
 */
package cn.lanvavik.adatafintech.widget.segment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class SegmentTableLayout extends LinearLayout {

    /**
     * A single instance, width 0 with weight 1, is reused for every tab added through addTab, so
     * tabs share the row width equally.
     */
    private LinearLayout.LayoutParams defaultTabLayoutParams;

    /**
     * Used both as the segment border colour and as the text colour of unselected tabs; colorFocus
     * colours only the selected tab's text.
     */
    private final int colorNormal = 0XFF999999;
    private final int colorFocus = 0XFFFFFFFF;
    /**
     * Handed as is to each SegmentDrawable, unlike corner, which is converted from dip.
     */
    private int strokeWidth = 2;//boder宽度
    private int corner = dip2pix(5);
    /**
     * Passed to setTextSize(float), which reads it in sp.
     */
    private int textSize = 14;//字号
    /**
     * Index of the selected tab; it starts at 0, so the first tab shows as selected, and a click
     * on the tab already selected changes nothing.
     */
    private int currentItem = 0;

    private int defaultPadding = dip2pix(4); // 选项卡外间距
    private int tabPadding = dip2pix(8); // 选项卡内间距

    public SegmentTableLayout(Context context) {
        super(context);
        initView(context);
    }

    public SegmentTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SegmentTableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SegmentTableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Dip转换像素
     */
    private int dip2pix(float value) {
        // applyDimension returns a float and the cast truncates: 5 dip at density 1.5 gives 7.5,
        // stored as 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        defaultTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    }

    @Override
    public void addView(View child, final int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The tag is the child's index, so the click handler can read it back. Every tag is
        // renumbered, as a view inserted before the end moves the ones after it.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTag(i);
        // Replaces any click listener the child already had.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final int newIndex = (int) view.getTag();
                if (currentItem != newIndex) {
                    currentItem = newIndex;
                    updateTabStyles();
                    // Tabs that are not Checkable show selection through focusability, so the
                    // clicked one is made focusable.
                    view.setFocusable(true);
                    if (mOnCheckedChangeListener != null) {
                        mOnCheckedChangeListener.onCheckedChanged(SegmentTableLayout.this, newIndex);
                    }
                }
            }
        });
        updateTabStyles();
    }

    public void addTextTab(String title) {
        // Index -1 makes addView append the tab at the end.
        addTextTab(-1, title);
    }

    public void addTextTab(int position, String title) {
        RadioButton textRadioButton = new RadioButton(getContext());
        textRadioButton.setText(title);
        textRadioButton.setGravity(Gravity.CENTER);
        textRadioButton.setSingleLine();
        textRadioButton.setTextSize(textSize);
        textRadioButton.setTextColor(colorNormal);
        // A transparent button drawable hides the radio circle, leaving only the text and the
        // segment background.
        textRadioButton.setButtonDrawable(android.R.color.transparent);
        addTab(position, textRadioButton);
    }

    //添加自定义的
    public void addTab(int position, View tab) {
        // Horizontally defaultPadding plus tabPadding (4 + 8 = 12 dip), vertically only
        // defaultPadding (4 dip).
        tab.setPadding(defaultPadding + tabPadding, defaultPadding, defaultPadding + tabPadding, defaultPadding);
        addView(tab, position, defaultTabLayoutParams);
    }

    //刷新样式
    public void updateTabStyles() {
        int total = getChildCount();
        if (total > 0) {
            // A lone tab gets shape 10 and is always shown as selected, whatever currentItem
            // holds.
            if (total == 1) {//一个
                SegmentDrawable segmentDrawable = new SegmentDrawable(10);
                segmentDrawable.setStrokeWidth(strokeWidth);
                segmentDrawable.setColor(colorNormal);
                segmentDrawable.setCornerRadius(corner);
                View child = getChildAt(0);
                child.setBackgroundDrawable(segmentDrawable.newStateListDrawable());
                if (child instanceof Checkable)
                    ((Checkable) child).setChecked(true);
                else
                    child.setFocusable(true);
                if (child instanceof TextView)
                    ((TextView) child).setTextColor(colorFocus);
            } else {//多个
                for (int i = 0; i < total; i++) {
                    SegmentDrawable segmentDrawable;
                    // segment shape: 0 = first, 2 = last, 1 = middle
                    if (i == 0)
                        segmentDrawable = new SegmentDrawable(0);
                    else if (i == total - 1)
                        segmentDrawable = new SegmentDrawable(2);
                    else
                        segmentDrawable = new SegmentDrawable(1);
                    segmentDrawable.setStrokeWidth(strokeWidth);
                    segmentDrawable.setColor(colorNormal);
                    segmentDrawable.setCornerRadius(corner);
                    View child = getChildAt(i);
                    child.setBackgroundDrawable(segmentDrawable.newStateListDrawable());
                    // Only the tab at currentItem is styled as selected; if currentItem is past
                    // the last index, none are.
                    boolean focus = i == currentItem;
                    if (child instanceof Checkable)
                        ((Checkable) child).setChecked(focus);
                    else
                        child.setFocusable(focus);
                    if (child instanceof TextView)
                        ((TextView) child).setTextColor(focus ? colorFocus : colorNormal);
                }
            }
            // Requests a redraw, and postInvalidate may be called from any thread.
            postInvalidate();
        }
    }

    private OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * 设置索引监听
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Passing null removes the listener; clicks then only restyle the tabs.
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        /**
         * checkedId is the tab's child index, not a view id.
         */
        void onCheckedChanged(SegmentTableLayout group, int checkedId);
    }
}
