/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.2-style API): turns a value into the text drawn
 * for it, written from this app's callers (a lambda of four parameters).
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
