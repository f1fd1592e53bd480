/*
 * Builds the background for one segment of a segmented control from a stroke width, a color and a
 * corner radius. The shape code picks which corners are rounded. Each newStateListDrawable call
 * makes fresh drawables from the current values, so the setters must run before it.
 */
package cn.lanvavik.adatafintech.widget.segment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 分段选项卡的背景：未选中时只有边框，选中时填充
 */
public class SegmentDrawable {

    private final int shape;
    private int strokeWidth = 2;
    private int color = Color.GRAY;
    private float cornerRadius;

    /**
     * shape: 0 first, 1 middle, 2 last, 10 single
     */
    public SegmentDrawable(int shape) {
        this.shape = shape;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public StateListDrawable newStateListDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        // Checked and focused states both get the filled shape. The empty state set must stay
        // last, because StateListDrawable takes the first state that matches.
        drawable.addState(new int[]{android.R.attr.state_checked}, newShape(true));
        drawable.addState(new int[]{android.R.attr.state_focused}, newShape(true));
        drawable.addState(new int[]{}, newShape(false));
        return drawable;
    }

    private GradientDrawable newShape(boolean filled) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(cornerRadii());
        drawable.setStroke(strokeWidth, color);
        drawable.setColor(filled ? color : Color.TRANSPARENT);
        return drawable;
    }

    // top-left, top-right, bottom-right, bottom-left, each as an x/y pair
    private float[] cornerRadii() {
        float r = cornerRadius;
        switch (shape) {
            case 0:
                // Shape 0 rounds the top-left and bottom-left corners. Any code other than 0, 2 or
                // 10 gets square corners.
                return new float[]{r, r, 0, 0, 0, 0, r, r};
            case 2:
                return new float[]{0, 0, r, r, r, r, 0, 0};
            case 10:
                return new float[]{r, r, r, r, r, r, r, r};
            default:
                return new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        }
    }
}
