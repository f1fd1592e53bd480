/*
 * Draws a 120-degree arc filling the view's bounds and keeps it spinning with one endlessly
 * repeating rotation of the target view. The width, height and target come from the inherited
 * controller, and draw renders each frame with the paint it is handed.
 */
package cn.lanvavik.adatafintech.widget.refresh.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SemiCircleSpinIndicator extends BaseIndicatorController {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        // Android angles run clockwise from three o'clock, so start -60 with sweep 120 covers -60
        // to 60 degrees, centred on the right; false leaves the centre unjoined.
        canvas.drawArc(rectF, -60, 120, false, paint);
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();

        // Rotation 0 to 360 in 600 ms, repeated forever; the animator is started here, before
        // the caller receives the list.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(getTarget(), "rotation", 0f, 180f, 360f);
        rotateAnim.setDuration(600);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.start();
        animators.add(rotateAnim);

        return animators;
    }
}
