/*
 * Shows a two-part floating overlay through WindowManager telling the user which permission to
 * grant: a full-width tips panel anchored near the bottom, and a small assist view at the
 * bottom-right holding a bulb icon and a cancel icon. Builder collects the texts and feature
 * flags; the constructor sets up window params, inflates and sizes the views, and prepares the
 * icon-swap animations. show() adds both views after a short delay and can schedule a self-dismiss
 * through mHandler; icon clicks collapse or expand the panel, and dismiss() removes both views and
 * cancels pending work.
 */
package com.baidu.multiaccount.permission.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.floatwindow.FloatWindowUtils;
import com.baidu.multiaccount.permission.PermissionGuideUtils;
import com.baidu.multiaccount.utils.CommonHandler;
import com.baidu.multiaccount.utils.CommonUiUtils;

/**
 * 快速接入权限指导框的便利类
 * 用于：
 * 菜单上添加快捷方式；
 */
public class PermissionGuideWindow implements View.OnClickListener,
                                        CommonHandler.MessageHandler {
    private static final String TAG = "PermissionGuideWindow";
    private static final boolean DEBUG = false;

    /* 水平方向的占比 */
    public final static float RIGHT_MARGIN = 0.06f;
    /**
     * Fractions of screen width: on a 1080 px wide screen the left margin is (int)(0.17 × 1080) =
     * 183 px and RIGHT_MARGIN gives (int)(0.06 × 1080) = 64 px.
     */
    private final static float LEFT_MARGIN = 0.17f;
    /**
     * Dp amounts taken off the right margin, so the icons and the panel sit slightly nearer the
     * right edge than the raw fraction puts them.
     */
    private final static int ASSIST_VIEW_MARGIN = 7; // dp
    private final static int TIPS_VIEW_MARGIN = 4; // dp

    /**
     * Default milliseconds from show() until the overlay removes itself, when auto-disappear is
     * on.
     */
    private static final int DEFAULT_DURATION = 30 * 1000;

    private static final int MSG_DISMISS_FLOAT_WINDOW = 1;

    /**
     * Always the application context, taken in the constructor, so the overlay does not hold on to
     * the Context given to Builder.
     */
    private Context mContext;

    private String mGuideTips;
    private String mPermission;

    // 动画执行过程中不能开始新的动画，这里需要记录当前的状态
    private boolean mIsDoingAnim = false;

    /**
     * Callback for the timeout path only; see handleMessage.
     */
    public interface SelfDismissDetector {
        void onDismiss();
    }
    private SelfDismissDetector mDetector;

    /**
     * Nulled by dismiss() to mark the instance as closed.
     */
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mTipsViewParams;
    private WindowManager.LayoutParams mAssistViewParams;

    // 包括了小灯泡和取消图标的view
    private View mAssistView;

    // 包括了矩形框和选项的View
    private View mTipsView;

    private AnimatorSet mPopupCancelAnim;
    private AnimatorSet mPopupBulbAnim;

    /**
     * The panel inside mTipsView that clicks show, hide and animate; mTipsView itself is toggled
     * only by the panel animations' listeners.
     */
    private LinearLayout mTipsWindow;
    /**
     * Created lazily on the first click by initTipsWindowAnimIfNeed, so they are null until then;
     * dismiss() checks for that.
     */
    private AnimatorSet mTipsWindowAppearAnim;
    private AnimatorSet mTipsWindowDisappearAnim;

    private ImageView mPopupBulb;
    private ImageView mPopupCancel;

    private Handler mHandler;


    /* 功能开关 */
    private boolean mHasAnim;
    private boolean mHasIcon;
    private boolean mHasSwitch;
    // 提示框是否展开显示
    private boolean mShowWindow;
    private boolean mShowRectangle;
    private boolean mAutoDisappear;
    private long mShowDuration;
    private boolean mPerStringBold;

    /**
     * Defaults: every feature is on except a bold permission string, with a 30-second
     * self-dismiss; setters return the builder for chaining.
     */
    public static class Builder {
        private Context context;
        private String guideTips;
        private String permission;

        private boolean hasAnim = true;
        private boolean hasIcon = true;
        private boolean hasSwitch = true;
        private boolean showWindow = true;
        private boolean showRectangle = true;
        private boolean autoDisappear = true;
        private boolean perStringBold = false;
        private long showDuration = DEFAULT_DURATION;

        public Builder(Context context, String guideTips, String permission) {
            this.context = context;
            this.guideTips = guideTips;
            this.permission = permission;
        }

        public Builder setHasAnim(boolean hasAnim) {
            this.hasAnim = hasAnim;
            return this;
        }

        public Builder setHasIcon(boolean hasIcon) {
            this.hasIcon = hasIcon;
            return this;
        }

        public Builder setHasSwitch(boolean hasSwitch) {
            this.hasSwitch = hasSwitch;
            return this;
        }

        public Builder setShowWindow(boolean showWindow) {
            this.showWindow = showWindow;
            return this;
        }

        public Builder setShowRectangle(boolean showRectangle) {
            this.showRectangle = showRectangle;
            return this;
        }

        public Builder setAutoDisappear(boolean autoDisappear) {
            this.autoDisappear = autoDisappear;
            return this;
        }

        public Builder setShowDuration(long showDuration) {
            this.showDuration = showDuration;
            return this;
        }

        public Builder setPerStringBold(boolean perStringBold) {
            this.perStringBold = perStringBold;
            return this;
        }

        public PermissionGuideWindow build() {
            return new PermissionGuideWindow(this);
        }
    }

    private PermissionGuideWindow(Builder builder) {
        mContext = builder.context.getApplicationContext();

        mGuideTips = builder.guideTips;
        mPermission = builder.permission;

        mHasAnim = builder.hasAnim;
        mHasIcon = builder.hasIcon;
        mHasSwitch = builder.hasSwitch;
        mShowWindow = builder.showWindow;
        mShowRectangle = builder.showRectangle;
        mAutoDisappear = builder.autoDisappear;
        mShowDuration = builder.showDuration;
        mPerStringBold = builder.perStringBold;

        // Built with this object as its MessageHandler; the dismiss timeout sent in show() is
        // handled by handleMessage.
        mHandler = new CommonHandler(this);

        // initAssistViewAnim uses mPopupBulb and mPopupCancel, which initView looks up, so these
        // calls must stay in this order.
        initWindow();
        initView();
        initAssistViewAnim();
    }

    private void initWindow() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mTipsViewParams = new WindowManager.LayoutParams();

        mTipsViewParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mTipsViewParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mTipsViewParams.type = FloatWindowUtils.getFloatWindowType();
        mTipsViewParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input, Back included, keeps going to whatever window lies below
        // the overlay.
        mTipsViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With BOTTOM gravity the vertical margin below is a fraction of screen height, not
        // pixels: e.g. 20 px + 48 px on a 1920 px tall screen gives 68 / 1920 ≈ 0.035.
        mTipsViewParams.gravity = Gravity.BOTTOM;

        // 提示框位于辅助按钮的上方，因此底部边距需要加上辅助按钮的大小
        mTipsViewParams.verticalMargin = (mContext.getResources().getDimension(R.dimen.permission_guide_marginbottom) +
                            mContext.getResources().getDimension(R.dimen.permission_guide_assist)) /
                            CommonUiUtils.getScreenMetrics(mContext).heightPixels;
        mTipsViewParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        mAssistViewParams = new WindowManager.LayoutParams();
        mAssistViewParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mAssistViewParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mAssistViewParams.type = FloatWindowUtils.getFloatWindowType();
        mAssistViewParams.format = PixelFormat.RGBA_8888;
        mAssistViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Same bottom margin as the tips view but without the assist size, so the assist view sits
        // right below the panel at the right edge.
        mAssistViewParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mAssistViewParams.verticalMargin = mContext.getResources().
                                          getDimension(R.dimen.permission_guide_marginbottom) /
                        CommonUiUtils.getScreenMetrics(mContext).heightPixels;
        mAssistViewParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mAssistView = inflater.inflate(R.layout.permission_guide_assist_layout, null);

        mTipsView = inflater.inflate(R.layout.permission_guide_tips_layout, null);

        mPopupBulb = (ImageView) mAssistView.findViewById(R.id.assist_popup_bulb);
        mPopupBulb.setOnClickListener(this);
        mPopupCancel = (ImageView) mAssistView.findViewById(R.id.assist_popup_cancel);
        mPopupCancel.setOnClickListener(this);

        mTipsWindow = (LinearLayout) mTipsView.findViewById(R.id.assist_window);

        // 换算边距
        int totalWidth = CommonUiUtils.getScreenMetrics(mContext).widthPixels;
        int rightMargin = (int) (RIGHT_MARGIN * totalWidth);
        int leftMargin = (int) (LEFT_MARGIN * totalWidth);
        setTipsViewMargin(leftMargin, rightMargin);
        setAssistViewMargin(rightMargin);

        TextView guideStrTv = (TextView) mTipsView.findViewById(R.id.guide_str_tv);
        guideStrTv.setText(mGuideTips);

        TextView permissionText = (TextView) mTipsView.findViewById(R.id.permission_str_tv);
        permissionText.setText(mPermission);
        if (mPerStringBold) {
            permissionText.setTypeface(Typeface.DEFAULT_BOLD);
        }

        ImageView optIcon = (ImageView) mTipsView.findViewById(R.id.dx_opt_icon);
        optIcon.setVisibility(mHasIcon ? View.VISIBLE : View.GONE);

        ImageView optSwitch = (ImageView) mTipsView.findViewById(R.id.assist_popup_switch);
        optSwitch.setVisibility(mHasSwitch ? View.VISIBLE : View.GONE);

        if (!mShowWindow) { // 控制引导框显示与关闭
            mTipsWindow.setVisibility(View.GONE);
            mPopupCancel.setVisibility(View.GONE);
            mPopupBulb.setVisibility(View.VISIBLE);
        }

        if (!mShowRectangle) { // 显示矩形框
            View rectangleLayout = mTipsView.findViewById(R.id.rectangle_layout);
            rectangleLayout.setVisibility(View.GONE);
        }
    }

    private void setTipsViewMargin(int leftMargin, int rightMargin) {
        // 调整窗口的边距大小
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The panel's right margin is the screen-fraction value minus TIPS_VIEW_MARGIN in pixels;
        // with a 64 px right margin the panel ends that dp amount short of 64 px from the edge.
        lp.setMargins(leftMargin, 0, rightMargin - (int) CommonUiUtils.dp2px(mContext, TIPS_VIEW_MARGIN), 0);
        mTipsWindow.setLayoutParams(lp);
    }

    private void setAssistViewMargin(int rightMargin) {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // One params object is shared by the bulb, the cancel icon and the background, so changing
        // it moves all three.
        flp.setMargins(0, 0, rightMargin - (int) CommonUiUtils.dp2px(mContext, ASSIST_VIEW_MARGIN), 0);
        mPopupBulb.setLayoutParams(flp);
        mPopupCancel.setLayoutParams(flp);
        View background = (mAssistView).findViewById(R.id.assist_popup_bg);
        background.setLayoutParams(flp);
    }

    private void initAssistViewAnim() {
        // Cancel-click animation: the bulb grows in while the cancel icon fades out. Each set
        // clears mIsDoingAnim when it ends, which also happens when dismiss() cancels it.
        mPopupCancelAnim = PermissionGuideUtils.getAssistViewAnim(mPopupBulb, mPopupCancel);
        mPopupCancelAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsDoingAnim = false;
            }
        });

        // Bulb-click animation: the cancel icon grows in while the bulb fades out.
        mPopupBulbAnim =
                PermissionGuideUtils.getAssistViewAnim(mPopupCancel, mPopupBulb);
        mPopupBulbAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsDoingAnim = false;
            }
        });
    }

    /**
     * Deferred to the first click because the window animations read mTipsWindow's size for their
     * pivot, which is 0 before the view is laid out in a window.
     */
    private void initTipsWindowAnimIfNeed() {
        if (mTipsWindowAppearAnim == null) {
            mTipsWindowAppearAnim = PermissionGuideUtils.getWindowAppearAnim(mTipsWindow);
            mTipsWindowAppearAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Reveals the whole tips view after ANIM_DURATION, the same span as the appear
                    // set's start delay, so an mTipsView hidden by an earlier collapse shows
                    // again.
                    mTipsView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTipsView.setVisibility(View.VISIBLE);
                        }
                    }, PermissionGuideUtils.ANIM_DURATION);
                }
            });
        }

        if (mTipsWindowDisappearAnim == null) {
            mTipsWindowDisappearAnim = PermissionGuideUtils.getWindowDisappearAnim(mTipsWindow);
            mTipsWindowDisappearAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mTipsView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Reached when the show() timeout fires: the overlay is removed first, then the detector,
        // if any, is told.
        switch (msg.what) {
            case MSG_DISMISS_FLOAT_WINDOW:
                dismiss();
                if (mDetector != null) {
                    // 通知外部指导窗口已自行消失
                    mDetector.onDismiss();
                }
                break;
        }
    }

    /**
     * 设置指导窗口自行消失时的回调
     * @param detector SelfDismissDetector
     */
    public void setSelfDismissDetector(SelfDismissDetector detector) {
        mDetector = detector;
    }

    public void show() {
        // Views are added 500 ms after the call; the runnable rechecks mWindowManager, so a
        // dismiss() within those 500 ms leaves nothing added.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWindowManager != null) {
                    try {
                        // On a second show() addView throws IllegalStateException for an already
                        // added view; it is swallowed and the views stay as they are.
                        mWindowManager.addView(mTipsView, mTipsViewParams);
                        mWindowManager.addView(mAssistView, mAssistViewParams);
                    } catch (IllegalStateException ignore) {
                    }
                }
            }
        }, 500);

        if (mAutoDisappear) {
            // The timer starts now, not when the views appear, so with the 30 000 ms default they
            // are on screen for about 29.5 s.
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_FLOAT_WINDOW, mShowDuration);
        }
    }

    public void dismiss() {
        // A dismiss before the timeout drops the pending timeout, so the detector is not told.
        mHandler.removeMessages(MSG_DISMISS_FLOAT_WINDOW);
        mPopupBulbAnim.cancel();
        mPopupCancelAnim.cancel();
        if (mTipsWindowAppearAnim != null) {
            mTipsWindowAppearAnim.cancel();
        }
        if (mTipsWindowDisappearAnim != null) {
            mTipsWindowDisappearAnim.cancel();
        }

        if (mWindowManager != null) {
            // removeView throws IllegalArgumentException for a view that is not attached, e.g.
            // when dismiss() runs before the delayed add in show(); it is ignored.
            try {
                mWindowManager.removeView(mTipsView);
                mWindowManager.removeView(mAssistView);
            } catch (IllegalArgumentException e) {
            } finally {
                // Nulled even when removal fails, so a later show() adds nothing and a later
                // dismiss() skips removal.
                mWindowManager = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        initTipsWindowAnimIfNeed();
        // 动画执行过程中禁止其它动画的执行，避免动画执行的重叠
        if (mHasAnim && mIsDoingAnim) {
            return;
        }

        // While a swap runs, further clicks are dropped, e.g. for 480 ms after a bulb click;
        // without animations the flag is never set and clicks apply at once.
        if (v == mPopupCancel) {
            if (mHasAnim) {
                // Collapse: the bulb grows back while the cancel icon and the panel shrink out;
                // only the icon set's end listener clears the flag.
                mPopupCancelAnim.start();
                mTipsWindowDisappearAnim.start();
                mIsDoingAnim = true;
            } else {
                // Without animation only the panel is hidden; mTipsView itself stays visible.
                mTipsWindow.setVisibility(View.GONE);
                mPopupCancel.setVisibility(View.GONE);
                mPopupBulb.setVisibility(View.VISIBLE);
            }
        } else if (v == mPopupBulb) {
            if (mHasAnim) {
                // Expand: the cancel icon grows in and the bulb shrinks out while the panel grows
                // after its 240 ms delay, all done by 480 ms.
                mPopupBulbAnim.start();
                mTipsWindowAppearAnim.start();
                mIsDoingAnim = true;
            } else {
                mTipsWindow.setVisibility(View.VISIBLE);
                mPopupCancel.setVisibility(View.VISIBLE);
                mPopupBulb.setVisibility(View.GONE);
            }
        }

    }
}
