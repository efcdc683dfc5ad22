/*
 * A ScrollView whose smoothScrollBy takes a duration. A ValueAnimator drives scrollTo instead of
 * the built-in scroller, and a new call cancels the one still running.
 */
package com.baidu.multiaccount.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView with a smooth scroll of a given duration.
 */
public class LocalScrollView extends ScrollView {
    private ValueAnimator mAnimator;

    public LocalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void smoothScrollBy(final int dx, final int dy, int durationMs) {
        if (mAnimator != null) {
            // Cancelling stops the old animation's listener from scrolling against the new one.
            mAnimator.cancel();
        }
        // The start point is read once, so each frame scrolls to the start plus a fraction of (dx,
        // dy) rather than adding steps. With dy 200 at fraction 0.25, the view lands at startY +
        // 50.
        final int startX = getScrollX();
        final int startY = getScrollY();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        // A negative duration is clamped to 0, so the animation jumps straight to fraction 1 and
        // the target.
        mAnimator.setDuration(Math.max(durationMs, 0));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                scrollTo(startX + (int) (dx * fraction), startY + (int) (dy * fraction));
            }
        });
        mAnimator.start();
    }
}
