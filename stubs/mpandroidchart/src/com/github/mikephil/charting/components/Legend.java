/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.2-style API): how the chart's legend is
 * drawn (form, form size, text colour, wrapping), written from this app's callers.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { SQUARE, CIRCLE }

    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private int mTextColor = 0xFF000000;
    private boolean mWordWrapEnabled = false;

    public LegendForm getForm() {
        return mForm;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    /** Size in dp. */
    public float getFormSize() {
        return mFormSize;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public boolean isWordWrapEnabled() {
        return mWordWrapEnabled;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }
}
