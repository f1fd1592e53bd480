/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.2-style API): the slices of a pie with their
 * colours and value text style, written from this app's callers.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * setSliceSpace keeps any value, negative or large, as given, while MPAndroidChart clamps slice
 * space to 0–20.
 */
public class PieDataSet {
    private final List<Entry> mEntries;
    private final String mLabel;
    private float mSliceSpace;
    private int mValueTextColor = 0xFF000000;
    private float mValueTextSize = 17f;
    private List<Integer> mColors = new ArrayList<>();

    public PieDataSet(List<Entry> entries, String label) {
        mEntries = entries == null ? new ArrayList<Entry>() : entries;
        mLabel = label;
        mColors.add(0xFF8CEAFF);
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /** Space between slices, in degrees. */
    public void setSliceSpace(float degrees) {
        mSliceSpace = degrees;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    /** Size in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        if (mColors == null || mColors.isEmpty()) return 0xFF8CEAFF;
        return mColors.get(index % mColors.size());
    }
}
