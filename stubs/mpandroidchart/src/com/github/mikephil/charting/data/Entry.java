/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.2-style API): one value at an x index,
 * written from this app's callers.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
