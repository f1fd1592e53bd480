/*
 * Gives every compound drawable square bounds as tall as the current font, both for drawables set
 * up during construction and for any passed later through setCompoundDrawables.
 */
package cn.lanvavik.adatafintech.widget.textview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 *
 * Description:TextView的字符图片对其位置由Float改为Bounds<br>
 */

public class BoundTextView extends TextView {

    /**
     * Side length in pixels, measured once in init; later text size changes do not update it.
     */
    private int drawableSize;

    public BoundTextView(Context context) {
        this(context, null);
    }

    public BoundTextView(Context context, AttributeSet attrs ) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Any call to the override during the superclass constructor runs while this is still 0,
        // so the drawables are resized here once the size is known.
        drawableSize = getFontHeight();
        final Drawable[] drawables = getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setBounds(0, 0, drawableSize, drawableSize);
            }
        }
        // Re-applying the array in left, top, right, bottom order makes the view take up the new
        // bounds.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 获得字体高度
     */
    private int getFontHeight() {
        Paint paint = getPaint();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // For ascent -11.2 and descent 2.9 the height is 14.1, floored to 14.
        return (int) Math.floor(fm.descent - fm.ascent);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
                                     Drawable right, Drawable bottom) {
        final Drawable drawables[] = { left, top, right, bottom };
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // Width and height are equal, so a drawable's own aspect ratio is ignored.
                drawable.setBounds(0, 0, drawableSize, drawableSize);
            }
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }
}
