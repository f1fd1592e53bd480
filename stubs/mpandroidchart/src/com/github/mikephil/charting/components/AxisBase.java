/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.2-style API): what the x and y axes share (axis
 * line, grid lines, label text), written from this app's callers.
 */
package com.github.mikephil.charting.components;

/**
 * Only stores axis settings: setTextSize keeps any dp value as given, where MPAndroidChart clamps
 * it to 6–24 and stores pixels, and both line colours default to 0xFF808080 rather than
 * Color.GRAY.
 */
public class AxisBase {
    private boolean mEnabled = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private float mTextSize = 10f;
    private int mTextColor = 0xFF000000;
    private int mAxisLineColor = 0xFF808080;
    private int mGridColor = 0xFF808080;
    private float mGridLineWidth = 1f;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    /** Size in dp. */
    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    /** Width in dp. */
    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }
}
