/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.2-style API): a View that keeps its LineData
 * and draws each data set as a polyline over the x labels, with y grid lines and labels.
 * Written from this app's callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private final DecimalFormat mLabelFormat = new DecimalFormat("0.##");

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        // This flag and the scale flag are only stored, so this chart never pans or pinch-zooms.
        // MPAndroidChart's LineChart does both when these flags are on.
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    @Override
    protected boolean hasValues() {
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.getEntries().isEmpty()) return true;
        }
        return false;
    }

    @Override
    protected List<String> legendLabels() {
        List<String> labels = new ArrayList<>();
        for (ILineDataSet set : mData.getDataSets()) labels.add(set.getLabel());
        return labels;
    }

    @Override
    protected int legendColor(int index) {
        return mData.getDataSets().get(index).getColor();
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF content = new RectF(mViewPortHandler.getContentRect());
        List<String> xVals = mData.getXVals();
        List<ILineDataSet> sets = mData.getDataSets();

        // The y range comes from the data and is widened only to fit the rounded labels.
        // MPAndroidChart 2.x by default starts the axis at zero and adds 10% space above the top
        // value.
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        int maxIndex = Math.max(0, xVals.size() - 1);
        for (ILineDataSet set : sets) {
            for (Entry e : set.getEntries()) {
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
                maxIndex = Math.max(maxIndex, e.getXIndex());
            }
        }
        if (yMax - yMin < 1e-6f) {
            yMax += 1f;
            yMin -= 1f;
        }

        float[] yLabels = yLabelValues(mAxisLeft, yMin, yMax);
        yMin = Math.min(yMin, yLabels[0]);
        yMax = Math.max(yMax, yLabels[yLabels.length - 1]);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        float xLabelHeight = mXAxis.isEnabled() ? mPaint.getFontSpacing() + dp(4) : 0f;
        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) content.bottom -= xLabelHeight;
        else content.top += xLabelHeight;

        mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        if (mAxisLeft.isEnabled()) {
            float w = 0f;
            for (float v : yLabels) w = Math.max(w, mPaint.measureText(mLabelFormat.format(v)));
            content.left += w + dp(6);
        }
        if (mAxisRight.isEnabled()) {
            float w = 0f;
            for (float v : yLabels) w = Math.max(w, mPaint.measureText(mLabelFormat.format(v)));
            content.right -= w + dp(6);
        }
        content.top += dp(4);
        if (content.width() <= 0 || content.height() <= 0) return;

        drawYAxis(canvas, mAxisLeft, content, yLabels, yMin, yMax, true);
        // The right axis reuses the label values worked out from the left axis's label count and
        // force setting. MPAndroidChart's right YAxis follows its own settings.
        drawYAxis(canvas, mAxisRight, content, yLabels, yMin, yMax, false);
        drawXAxis(canvas, content, xVals, maxIndex);

        canvas.save();
        canvas.clipRect(content.left - dp(3), content.top - dp(3), content.right + dp(3), content.bottom + dp(3));
        float lastIndex = maxIndex * mPhaseX;
        for (ILineDataSet set : sets) {
            Path path = new Path();
            boolean first = true;
            mPaint.setColor(set.getColor());
            for (Entry e : set.getEntries()) {
                if (e.getXIndex() > lastIndex) break;
                float x = xPos(content, e.getXIndex(), maxIndex);
                float y = yPos(content, e.getVal(), yMin, yMax);
                if (first) path.moveTo(x, y);
                else path.lineTo(x, y);
                first = false;
                // Circles take the line's colour and a fixed 3 dp radius. MPAndroidChart's
                // LineDataSet keeps its own circle colours and radius.
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, dp(3), mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setTextSize(dp(9));
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(mLabelFormat.format(e.getVal()), x, y - dp(5), mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mPaint);
        }
        canvas.restore();
    }

    private float xPos(RectF content, int index, int maxIndex) {
        if (maxIndex == 0) return content.centerX();
        return content.left + content.width() * index / maxIndex;
    }

    private float yPos(RectF content, float value, float yMin, float yMax) {
        return content.bottom - content.height() * (value - yMin) / (yMax - yMin);
    }

    /** Label values for the axis: exact even steps when forced, otherwise rounded steps covering the range. */
    private float[] yLabelValues(YAxis axis, float min, float max) {
        int count = axis.getLabelCount();
        float[] values = new float[count];
        if (axis.isForceLabelsEnabled()) {
            float step = (max - min) / (count - 1);
            for (int i = 0; i < count; i++) values[i] = min + step * i;
            return values;
        }
        // Unforced, this always gives exactly labelCount labels, using a 1-2-5 step that doubles
        // until the labels reach max. MPAndroidChart keeps only the rounded steps inside the axis
        // range, so its label count can differ.
        double raw = (max - min) / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / magnitude;
        double nice = norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10;
        double step = nice * magnitude;
        double start = Math.floor(min / step) * step;
        while (start + step * (count - 1) < max) step *= 2;
        for (int i = 0; i < count; i++) values[i] = (float) (start + step * i);
        return values;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF content, float[] labels, float yMin, float yMax, boolean left) {
        if (!axis.isEnabled()) return;
        float x = left ? content.left : content.right;
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1));
            mPaint.setColor(axis.getAxisLineColor());
            canvas.drawLine(x, content.top, x, content.bottom, mPaint);
        }
        mPaint.setTextSize(dp(axis.getTextSize()));
        for (float v : labels) {
            float y = yPos(content, v, yMin, yMax);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(axis.getGridLineWidth()));
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(axis.getTextColor());
            mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float tx = left ? x - dp(3) : x + dp(3);
            canvas.drawText(mLabelFormat.format(v), tx, y - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF content, List<String> xVals, int maxIndex) {
        if (!mXAxis.isEnabled()) return;
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float y = bottom ? content.bottom : content.top;
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1));
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(content.left, y, content.right, y, mPaint);
        }
        if (xVals.isEmpty()) return;
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        float widest = 0f;
        for (String s : xVals) widest = Math.max(widest, mPaint.measureText(s == null ? "" : s));
        float slot = maxIndex == 0 ? content.width() : content.width() / maxIndex;
        int every = Math.max(1, (int) Math.ceil((widest + dp(8)) / Math.max(slot, 1f)));
        for (int i = 0; i < xVals.size(); i += every) {
            float x = xPos(content, i, maxIndex);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(mXAxis.getGridLineWidth()));
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, content.top, x, content.bottom, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mXAxis.getTextColor());
            // The first and last x labels are aligned so they stay within the content edges.
            // MPAndroidChart does this only when avoidFirstLastClipping is on, and by default it
            // centres every label.
            mPaint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == maxIndex ? Paint.Align.RIGHT : Paint.Align.CENTER);
            float ty = bottom ? y + dp(2) - mPaint.ascent() : y - dp(2) - mPaint.descent();
            canvas.drawText(xVals.get(i) == null ? "" : xVals.get(i), x, ty, mPaint);
        }
    }
}
