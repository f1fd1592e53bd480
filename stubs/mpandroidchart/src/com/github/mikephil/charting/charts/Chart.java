/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.2-style API): what the line and pie
 * chart views share: the data they keep, description, legend, touch switch and the x animation.
 * Written from this app's callers; drawing is plain Canvas work.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class Chart<T> extends View {
    protected T mData;
    protected final Legend mLegend = new Legend();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mPhaseX = 1f;
    private String mDescription = "Description";
    private int mDescriptionColor = Color.BLACK;
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription;
    private boolean mTouchEnabled = true;
    private ValueAnimator mAnimator;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        // A null here is kept and brings back the no-data text on the next draw. MPAndroidChart
        // 2.x instead logs an error for null and leaves the old data in place.
        mData = data;
        invalidate();
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    public void setDescriptionColor(int color) {
        mDescriptionColor = color;
        invalidate();
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    /** Reveals the data from left to right over the given time. */
    public void animateX(int durationMillis) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMillis);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mPhaseX = 0f;
        mAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch reaches only plain View handling. MPAndroidChart's touch listener highlights
        // values and pans or zooms, but touching this chart changes nothing on screen.
        return mTouchEnabled && super.onTouchEvent(event);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected abstract boolean hasValues();

    /** Legend labels in drawing order; legendColor gives the colour of each. */
    protected abstract List<String> legendLabels();

    protected abstract int legendColor(int index);

    /** Draws the data inside the view port handler's content rect. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        if (mData == null || !hasValues()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFF7BD33);
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            float cx = (left + right) / 2f;
            float cy = (top + bottom) / 2f;
            canvas.drawText(mNoDataText, cx, cy, mPaint);
            if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
                canvas.drawText(mNoDataTextDescription, cx, cy + mPaint.getFontSpacing(), mPaint);
            }
            return;
        }

        // The legend is always laid out along the bottom from the left, and it shrinks the drawing
        // area. MPAndroidChart's Legend can also be placed to the right of the chart, above it or
        // inside it.
        float legendHeight = drawLegend(canvas, left, right, bottom);
        bottom -= legendHeight;

        if (mDescription != null && mDescription.length() > 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mDescriptionColor);
            mPaint.setTextSize(dp(9));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, right - dp(4), bottom - dp(4), mPaint);
            bottom -= mPaint.getFontSpacing() + dp(4);
        }

        mViewPortHandler.setContentRect(left, top, right, bottom);
        drawData(canvas);
    }

    /** Draws the legend along the bottom edge and returns the height it took. */
    private float drawLegend(Canvas canvas, float left, float right, float bottom) {
        List<String> labels = legendLabels();
        if (labels.isEmpty()) return 0f;
        float formSize = dp(mLegend.getFormSize());
        float gap = dp(6);
        mPaint.setTextSize(dp(10));
        mPaint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = Math.max(formSize, mPaint.getFontSpacing()) + gap;

        int rows = 1;
        float x = left;
        for (String label : labels) {
            float w = formSize + gap + mPaint.measureText(label == null ? "" : label) + gap * 2;
            if (mLegend.isWordWrapEnabled() && x > left && x + w > right) {
                rows++;
                x = left;
            }
            x += w;
        }

        float y = bottom - rows * lineHeight + lineHeight / 2f;
        x = left;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            float w = formSize + gap + mPaint.measureText(label) + gap * 2;
            if (mLegend.isWordWrapEnabled() && x > left && x + w > right) {
                y += lineHeight;
                x = left;
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(legendColor(i));
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + formSize / 2f, y, formSize / 2f, mPaint);
            } else {
                canvas.drawRect(x, y - formSize / 2f, x + formSize, y + formSize / 2f, mPaint);
            }
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(label, x + formSize + gap, y - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
            x += w;
        }
        return rows * lineHeight;
    }
}
