/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.2-style API): the area of the chart view that
 * the data is drawn in, handed to the value formatter. Written from this app's callers.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }

    public void setContentRect(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
    }
}
