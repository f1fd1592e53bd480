/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.2-style API): a View that keeps its PieData
 * and draws one slice per entry, sized by its share of the total, with the formatted values.
 * Written from this app's callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

/**
 * setDrawCenterText and setDrawSlicesUnderHole only store a flag that drawData never reads, so
 * they change nothing here, while MPAndroidChart uses them to show the centre text and to draw
 * slices under the hole. This stub also has no touch handling, so slices cannot be turned by
 * dragging or highlighted by tapping, both of which the library allows by default.
 */
public class PieChart extends Chart<PieData> {
    private float mHoleRadius = 50f;
    private float mRotationAngle = 270f;
    private boolean mDrawHole = true;
    private boolean mDrawCenterText = true;
    private boolean mDrawSlicesUnderHole = false;
    private boolean mDrawSliceText = true;
    private boolean mUsePercentValues = false;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Hole radius in percent of the pie radius. */
    public float getHoleRadius() {
        return mHoleRadius;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawSlicesUnderHole(boolean enabled) {
        mDrawSlicesUnderHole = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    /** Angle in degrees where the first slice starts, clockwise from 3 o'clock. */
    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
        invalidate();
    }

    /** When on, slice values are shown as percentages of the total. */
    public boolean isUsePercentValues() {
        return mUsePercentValues;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
        invalidate();
    }

    private List<Entry> entries() {
        PieDataSet set = mData.getDataSet();
        return set == null ? Collections.<Entry>emptyList() : set.getEntries();
    }

    @Override
    protected boolean hasValues() {
        return !entries().isEmpty();
    }

    @Override
    protected List<String> legendLabels() {
        return mData.getXVals().subList(0, Math.min(mData.getXVals().size(), entries().size()));
    }

    @Override
    protected int legendColor(int index) {
        return mData.getDataSet().getColor(index);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = 0f;
        for (Entry e : entries) total += Math.abs(e.getVal());
        if (total <= 0f) return;

        float radius = Math.min(content.width(), content.height()) / 2f - dp(4);
        if (radius <= 0f) return;
        float cx = content.centerX();
        float cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float holeRadius = mDrawHole ? radius * mHoleRadius / 100f : 0f;

        ValueFormatter formatter = mData.getValueFormatter();
        DecimalFormat plain = new DecimalFormat("0.##");
        float angle = mRotationAngle;
        float sweepTotal = 360f * mPhaseX;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / total * sweepTotal;
            float gap = entries.size() > 1 ? Math.min(set.getSliceSpace(), sweep / 2f) : 0f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, mPaint);

            double mid = Math.toRadians(angle + sweep / 2f);
            float textRadius = holeRadius > 0f ? (radius + holeRadius) / 2f : radius * 0.65f;
            float tx = cx + (float) (Math.cos(mid) * textRadius);
            float ty = cy + (float) (Math.sin(mid) * textRadius);
            float value = mUsePercentValues ? Math.abs(e.getVal()) / total * 100f : e.getVal();
            String text = formatter != null
                    ? formatter.getFormattedValue(value, e, 0, mViewPortHandler)
                    : plain.format(value) + (mUsePercentValues ? " %" : "");
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(dp(set.getValueTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, tx, ty, mPaint);
            if (mDrawSliceText && e.getXIndex() >= 0 && e.getXIndex() < mData.getXVals().size()) {
                canvas.drawText(mData.getXVals().get(e.getXIndex()), tx, ty + mPaint.getFontSpacing(), mPaint);
            }
            angle += sweep;
        }

        if (holeRadius > 0f) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, holeRadius, mPaint);
        }
    }
}
