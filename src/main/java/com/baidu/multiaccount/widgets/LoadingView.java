/*
 * Draws a round-capped 270-degree arc and spins it by feeding a repeating ValueAnimator's 0-360
 * value into the arc's start angle. startAnim keeps at most one animator and cancelAnim drops it.
 * Detaching from the window cancels the animator so it stops invalidating the view.
 */
package com.baidu.multiaccount.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.baidu.multiaccount.R;

/**
 * Indeterminate loading spinner: an open circle turning while the animation runs.
 */
public class LoadingView extends View {
    /**
     * One full turn, in milliseconds.
     */
    private static final long TURN_DURATION = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private ValueAnimator mAnimator;
    private float mAngle;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp, which is 6 px on a density-2 screen.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(getResources().getColor(R.color.common_purple));
    }

    /**
     * colorResId is a colour resource id, not a colour value.
     */
    public void setLoadingCircleColor(int colorResId) {
        mPaint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    public void startAnim() {
        // A second start while an animator exists is ignored, so animators never stack.
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(TURN_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the angle and invalidates, and onDraw then uses that angle as
                // the arc's start.
                mAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void cancelAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Clearing the field lets a later startAnim build a fresh animator.
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by a full stroke width so the stroke, which is centred on the oval's
        // edge, stays inside the padding box. A 100 px view with no padding and a 6 px stroke
        // gives an oval from 6 to 94.
        float inset = mPaint.getStrokeWidth();
        mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // The arc sweeps 270 degrees from mAngle without lines to the centre, leaving a 90-degree
        // gap that rotates.
        canvas.drawArc(mOval, mAngle, 270f, false, mPaint);
    }
}
