package cn.lanvavik.adatafintech.widget.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.lanvavik.adatafintech.widget.refresh.progressindicator.indicator.BaseIndicatorController;
import cn.lanvavik.adatafintech.widget.refresh.progressindicator.indicator.SemiCircleSpinIndicator;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新布局，头部是一个旋转的半圆
 */
public class SimpleRefreshLayout extends PtrFrameLayout {

    private PtrHandler mPtrHandler;

    public SimpleRefreshLayout(Context context) {
        this(context, null);
    }

    public SimpleRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RefreshHeader header = new RefreshHeader(context);
        setHeaderView(header);
        addPtrUIHandler(header);
        disableWhenHorizontalMove(true);
    }

    @Override
    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
        super.setPtrHandler(ptrHandler);
    }

    public PtrHandler getPtrHandler() {
        return mPtrHandler;
    }

    private static class RefreshHeader extends FrameLayout implements PtrUIHandler {

        private final SpinnerView mSpinner;

        RefreshHeader(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            int padding = (int) (14 * density);
            setPadding(0, padding, 0, padding);
            int size = (int) (28 * density);
            mSpinner = new SpinnerView(context);
            addView(mSpinner, new LayoutParams(size, size, Gravity.CENTER));
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            mSpinner.stop();
            mSpinner.setRotation(0);
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            mSpinner.start();
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
            mSpinner.stop();
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
            // While pulling, the half circle turns with the pull distance.
            if (status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                mSpinner.setRotation(ptrIndicator.getCurrentPercent() * 360);
            }
        }
    }

    private static class SpinnerView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final BaseIndicatorController mController = new SemiCircleSpinIndicator();

        SpinnerView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            mPaint.setColor(0xFF3A8FD6);
            mController.setTarget(this);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getWidth() == 0) {
                return;
            }
            // Shrinks the drawing so the stroke stays inside the view.
            float scale = (getWidth() - mPaint.getStrokeWidth()) / getWidth();
            canvas.save();
            canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
            mController.draw(canvas, mPaint);
            canvas.restore();
        }

        void start() {
            mController.startAnimation();
        }

        void stop() {
            mController.stopAnimation();
        }
    }
}
