/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.2-style API): a y axis and how many labels it
 * shows, written from this app's callers.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private int mLabelCount = 6;
    private boolean mForceLabels = false;

    /** count is kept between 2 and 25; force puts the labels exactly at even steps of the range. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }
}
