/*
 * Base for an animated progress indicator that draws onto a target view's canvas and drives that
 * drawing with a set of animators. Subclasses supply draw and createAnimation. The width and
 * height come from the target, so setTarget must run before getWidth or getHeight.
 */
package cn.lanvavik.adatafintech.widget.refresh.progressindicator.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

public abstract class BaseIndicatorController {

    private View mTarget;
    private List<Animator> mAnimators;

    public void setTarget(View target) {
        mTarget = target;
    }

    public View getTarget() {
        return mTarget;
    }

    public int getWidth() {
        return mTarget.getWidth();
    }

    public int getHeight() {
        return mTarget.getHeight();
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract List<Animator> createAnimation();

    public void startAnimation() {
        if (mAnimators == null) {
            // The list is built on the first start and then kept, so later starts reuse the same
            // animators.
            mAnimators = createAnimation();
        }
        for (Animator animator : mAnimators) {
            // Animators that are already running are skipped, so calling startAnimation twice does
            // not restart them.
            if (!animator.isStarted()) {
                animator.start();
            }
        }
    }

    public void stopAnimation() {
        if (mAnimators != null) {
            for (Animator animator : mAnimators) {
                // Cancelling keeps the list, so a later startAnimation starts these same animators
                // again.
                animator.cancel();
            }
        }
    }
}
