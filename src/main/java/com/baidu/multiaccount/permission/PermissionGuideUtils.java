/*
 * Builds the property animations for the permission guide overlay, plus the fallback settings
 * Intent. Icons swap with getAssistViewAnim, one growing in over 480 ms while the other shrinks
 * out over 240 ms. The tips panel grows and shrinks from its bottom-right corner with the two
 * window animations. Each call returns a new, unstarted AnimatorSet whose listeners change view
 * visibility themselves.
 */
package com.baidu.multiaccount.permission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * 权限引导的相关工具类
 */
public class PermissionGuideUtils {
    private static final String TAG = "PermissionGuideUtils";
    private static final boolean DEBUG = false;

    /* 小灯泡执行动画时的动画时间 */
    public static final int ANIM_DURATION = 240;

    /**
     * @param target            执行动画的目标View1
     * @param preDisappearView  执行渐隐动画的View2
     * @return                  由两个View组成的一个新动画，target 渐现，同时 preDisappearView 渐隐
     */
    public static AnimatorSet getAssistViewAnim(final View target, View preDisappearView) {
        // Both sub-sets are added with no ordering between them, so they start together; the whole
        // set ends when the longer appear part does, at 480 ms against the 240 ms disappear.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(getAppearAnim(target));
        animatorSet.playTogether(getDisappearAnim(preDisappearView));
        return animatorSet;
    }

    /**
     * 渐现动画
     *
     * @param target 渐现的View
     * @return       渐现动画
     */
    private static AnimatorSet getAppearAnim(final View target) {
        AnimatorSet appearAnim = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0, 1);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 0, 1);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 0, 1);
        // One listener on the alpha animator is enough since all three start together; making the
        // view VISIBLE at start lets a GONE view grow in from alpha and scale 0.
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }
        });

        alphaAnim.setDuration(ANIM_DURATION * 2);
        scaleXAnim.setDuration(ANIM_DURATION * 2);
        scaleYAnim.setDuration(ANIM_DURATION * 2);

        appearAnim.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
        return appearAnim;
    }

    /**
     * 渐隐动画
     *
     * @param target 渐隐的View
     * @return       渐隐动画
     */
    private static AnimatorSet getDisappearAnim(final View target) {
        AnimatorSet disappearAnim = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 0);
        // Scale only shrinks to 0.5 and is not reset afterwards; the next getAppearAnim on the
        // same view starts scale from 0 anyway.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 1, 0.5f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 1, 0.5f);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(View.GONE);
                // View渐隐消失后，Alpha一定要改回来
                // 否则下次渐现动画的时候动画效果就不对了
                target.setAlpha(1.0f);
            }
        });

        alphaAnim.setDuration(ANIM_DURATION);
        scaleXAnim.setDuration(ANIM_DURATION);
        scaleYAnim.setDuration(ANIM_DURATION);

        disappearAnim.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
        return disappearAnim;
    }

    public static AnimatorSet getWindowAppearAnim(final View target) {
        // The pivot is read from the current size, so the view must already be laid out; before
        // that getWidth and getHeight are 0 and the scale would grow from the top-left corner.
        target.setPivotX(target.getWidth());
        target.setPivotY(target.getHeight());
        AnimatorSet windowAppearAnim = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0.2f, 1.0f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 0.58f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 0.58f, 1f);

        alphaAnim.setDuration(ANIM_DURATION);
        scaleXAnim.setDuration(ANIM_DURATION);
        scaleYAnim.setDuration(ANIM_DURATION);

        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }
        });

        windowAppearAnim.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
        // Waits one ANIM_DURATION so the panel grows while the paired icon swap is still running
        // and ends with a 480 ms icon appear: 240 ms delay plus 240 ms run.
        windowAppearAnim.setStartDelay(ANIM_DURATION);
        return windowAppearAnim;
    }

    public static AnimatorSet getWindowDisappearAnim(View target) {
        target.setPivotX(target.getWidth());
        target.setPivotY(target.getHeight());
        AnimatorSet windowAppearAnim = new AnimatorSet();
        // End values equal the start values of getWindowAppearAnim (alpha 0.2, scale 0.58), so the
        // two can alternate on one view without a jump; visibility is left to the caller.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 1f, 0.2f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.58f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.58f);

        alphaAnim.setDuration(ANIM_DURATION);
        scaleXAnim.setDuration(ANIM_DURATION);
        scaleYAnim.setDuration(ANIM_DURATION);

        windowAppearAnim.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
        return windowAppearAnim;
    }

    /**
     * 通用的权限引导，跳转到系统设置界面让用户手动授权
     *
     * @return 系统设置界面的Intent
     */
    public static Intent getGeneralIntent() {
        return new Intent(Settings.ACTION_SETTINGS);
    }
}
