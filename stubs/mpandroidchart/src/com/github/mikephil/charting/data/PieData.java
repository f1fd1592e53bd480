/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.2-style API): x labels plus the pie data set and
 * the formatter for slice values, written from this app's callers.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieData {
    private final List<String> mXVals;
    private PieDataSet mDataSet;
    private ValueFormatter mValueFormatter;

    public PieData(List<String> xVals) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public void addDataSet(PieDataSet set) {
        mDataSet = set;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
