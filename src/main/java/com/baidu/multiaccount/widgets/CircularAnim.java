/*
 * fullActivity captures the activity and trigger view, colorOrImageRes optionally picks what the
 * cover shows, and go runs the effect. go adds a full-size ImageView to the window's decor view,
 * reveals it in a growing circle, and calls the listener when the reveal ends. It then schedules
 * the cover's removal. Below Lollipop the listener is called at once and no cover is added.
 */
package com.baidu.multiaccount.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Circular reveal that covers the whole window with a colour or picture, growing from the centre
 * of a trigger view.
 */
public class CircularAnim {
    /**
     * Reveal length in milliseconds.
     */
    private static final long DURATION = 600;
    // The cover stays a while after the end, so the next screen opens over it.
    private static final long COVER_REMOVE_DELAY = 1000;

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public static FullActivityBuilder fullActivity(Activity activity, View triggerView) {
        return new FullActivityBuilder(activity, triggerView);
    }

    public static class FullActivityBuilder {
        private final Activity mActivity;
        private final View mTriggerView;
        /**
         * Until colorOrImageRes is called, the cover is plain white.
         */
        private int mColorOrImageRes = android.R.color.white;

        FullActivityBuilder(Activity activity, View triggerView) {
            mActivity = activity;
            mTriggerView = triggerView;
        }

        public FullActivityBuilder colorOrImageRes(int colorOrImageRes) {
            mColorOrImageRes = colorOrImageRes;
            return this;
        }

        public void go(final OnAnimationEndListener listener) {
            // ViewAnimationUtils.createCircularReveal exists only from API 21, so older systems
            // skip straight to the listener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                listener.onAnimationEnd();
                return;
            }
            int[] location = new int[2];
            mTriggerView.getLocationInWindow(location);
            // The centre is in window coordinates, matching the decor view that holds the cover;
            // for example, a 100x40 view at (20, 300) gives (70, 320).
            int cx = location[0] + mTriggerView.getWidth() / 2;
            int cy = location[1] + mTriggerView.getHeight() / 2;

            final ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            final ImageView cover = new ImageView(mActivity);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // setImageResource takes a colour resource as well as a drawable, so one field serves
            // both; CENTER_CROP fills the window without distorting a picture.
            cover.setImageResource(mColorOrImageRes);
            decorView.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            int width = decorView.getWidth();
            int height = decorView.getHeight();
            // The radius reaches the farthest window corner; for example, on a 1080x1920 window
            // from (70, 320) it is hypot(1010, 1600), about 1892, so the circle ends up covering
            // everything.
            float radius = (float) Math.hypot(Math.max(cx, width - cx), Math.max(cy, height - cy));
            Animator anim = ViewAnimationUtils.createCircularReveal(cover, cx, cy, 0, radius);
            anim.setDuration(DURATION);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener runs before the removal is posted, so whatever it starts opens
                    // while the cover still hides the old screen.
                    listener.onAnimationEnd();
                    cover.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            decorView.removeView(cover);
                        }
                    }, COVER_REMOVE_DELAY);
                }
            });
            anim.start();
        }
    }
}
