/*
 * Hosts the main screen: one fragment container is swapped between the home list, a
 * notification-storage page and an app-lock page by bottom tabs, with a floating add button and a
 * settings entry beside them. onCreate shows the welcome or splash screen, adds the home fragment
 * and starts a feedback-flag query. That query's result and the first window-focus event both
 * reach handleMessage through a CommonHandler. Switching tabs moves and shrinks the floating
 * circle onto the chosen tab in executeMoveTouch, whose PositionRecorder tag remembers the
 * circle's home spot, and mCircleAnimating blocks clicks until a move ends. Upgrade requests in
 * the launch or new intent go through upgrade, and lock-screen results come back through
 * onActivityResult as toasts.
 */
package com.baidu.multiaccount.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.applocks.AppLocksFragment;
import com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity;
import com.baidu.multiaccount.notificationstorage.NotificationStorageFragment;
import com.baidu.multiaccount.splash.SplashActivity;
import com.baidu.multiaccount.splash.WelcomeActivity;
import com.baidu.multiaccount.thirdpart.ThirdPartyUtils;
import com.baidu.multiaccount.transfiguration.TransfigurationHelper;
import com.baidu.multiaccount.update.UpdateUtils;
import com.baidu.multiaccount.utils.CommonHandler;
import com.baidu.multiaccount.utils.CommonUiUtils;
import com.baidu.multiaccount.utils.GlobalConfigsMgr;
import com.baidu.multiaccount.utils.SignatureChecker;
import com.baidu.multiaccount.widgets.CircularAnim;
import com.baidu.ufosdk.GetNoticeFlagCallBack;
import com.baidu.ufosdk.UfoSDK;

import java.util.ArrayList;

import app.net.EventReporter2;
import app.net.IntentExtras;
import app.net.UpdateInfo2;

public class HomeActivity extends Activity implements View.OnClickListener,
        CommonHandler.MessageHandler {

    /**
     * Tag given to the notification and app-lock fragments when they replace the home fragment;
     * onBackPressed looks it up to tell whether a sub page is showing.
     */
    public static final String SUB_TAG = "sub_fragment";
    private static final String TAG = "HomeActivity";
    private static final boolean DEBUG = false;

    /**
     * Length in milliseconds of every circle move in executeMoveTouch, both away from home and
     * back to it.
     */
    private static final long MOVE_DURATION = 160L;
    /**
     * Scale the floating circle shrinks to while parked on a non-home tab, and grows back from
     * when it returns home.
     */
    private static final float MIN_CIRCLE_RATIO = 0.7f;
    /**
     * Codes read in handleMessage: the feedback code is posted from the feedback flag callback,
     * and the bubble code on the first window focus.
     */
    private static final int MSG_HAS_FEEDBACK_RESPONSE = 3;
    private static final int MSG_UI_UPDATEBUBBLE_INIT = 5;

    private TextView mTabHome;
    private RelativeLayout mMoreMenuLayout;
    private TextView mTabTransNormal;
    private TextView mTabLockNormal;
    /**
     * Red dot on the settings entry. It is shown for a newer update or a feedback reply, and
     * hidden when the lock tab's move animation ends.
     */
    private TextView mMoreReddot;
    private ImageView mAddFloatingButton;
    private ImageView mAddFloatingShadow;
    /**
     * Circle behind the add button. This is the view moved onto the selected tab, and its tag
     * holds a PositionRecorder while it is away from home.
     */
    private ImageView mAddFloatingCircle;
    private HomeFragment mHomeFragment;
    private NotificationStorageFragment mNotificationFragment;
    private AppLocksFragment mAppLockFragment;
    private FragmentManager mFragmentManager;
    /**
     * Set when a circle move starts and cleared by the move's end listener; onClick ignores every
     * click while it is true.
     */
    private boolean mCircleAnimating;
    /**
     * Time in ms of the last add-button click that isFastDoubleClick accepted.
     */
    private long lastClickTime;
    private Handler mHandler;
    /**
     * Version codes of the update last marked as seen and of the update now available; opening
     * settings stores the current one as seen.
     */
    private int mLastUpdateInfoVersionCode;
    private int mNowUpdateInfoVersionCode;

    private boolean mIsOnNewIntent;

    /**
     * Makes sure the update-bubble message is posted only on the first focus change of this
     * instance.
     */
    private boolean mIsInitTaskFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Runs before the views are built, so the welcome or splash activity opens on top of this
        // one.
        initSplash();

        initViews();
        mHandler = new CommonHandler(this);

        // Cached manager that onBackPressed uses to look up SUB_TAG.
        if (mFragmentManager == null) {
            mFragmentManager = getFragmentManager();
        }
        mHomeFragment = new HomeFragment();
        // The home fragment is added here because the container is empty on creation; every later
        // switch uses replace.
        FragmentTransaction fTrans = getFragmentManager().beginTransaction();
        fTrans.add(R.id.fragment_container, mHomeFragment);
        // The settings entry is visible only while the home page is showing.
        mMoreMenuLayout.setVisibility(View.VISIBLE);
        fTrans.commit();

        if (mHomeFragment != null) {
            // Preinstalled packages are added once; clearing the flag right after keeps later
            // launches from adding them again.
            if (GlobalConfigsMgr.isFirstLaunch(this)) {
                /* 第一次启动才要做操作 */
                mHomeFragment.addPreInstallPkgs();
                GlobalConfigsMgr.setFirstLaunch(this, false);
            }
        }
        ThirdPartyUtils.startBaiduPush(getApplication());
        UfoSDK.setGetNoticeFlagCallBack(new GetNoticeFlagCallBack() {

            @Override
            public void getNoticeFlagResult(String result) {
                // A null or "0" flag means there is no new feedback reply. Any other value is
                // posted through mHandler, so the red dot is changed in handleMessage rather than
                // inside this callback.
                if (!(null == result || result.equals("0"))) {
                    mHandler.obtainMessage(MSG_HAS_FEEDBACK_RESPONSE)
                            .sendToTarget();
                }

            }
        });
        UfoSDK.getNoticeFlagInThread();
        // report app entry
        EventReporter2.report("hm", "hm_e", 1);

        EventReporter2.flush();
        EventReporter2.release();
    }

    /**
     * Each non-home tab stores its highlighted twin view as its tag, and obtainSwitchAnimator
     * reads that tag to cross-fade the pair.
     */
    private void initViews() {
        // tab
        mTabHome = (TextView) findViewById(R.id.tab_home);
        mMoreMenuLayout = (RelativeLayout) findViewById(R.id.setting_menu_layout);

        mMoreReddot = (TextView) findViewById(R.id.more_reddot);
        mTabTransNormal = (TextView) findViewById(R.id.tab_trans_normal);
        TextView transChoose = (TextView) findViewById(R.id.tab_trans_choose);
        mTabLockNormal = (TextView) findViewById(R.id.tab_lock_normal);
        TextView lockChoose = (TextView) findViewById(R.id.tab_lock_choose);
        mAddFloatingButton = (ImageView) findViewById(R.id.home_fab);
        mAddFloatingCircle = (ImageView) findViewById(R.id.home_fab_circle);
        mAddFloatingShadow = (ImageView) findViewById(R.id.home_fab_shadow);

        mTabHome.setOnClickListener(this);
        mMoreMenuLayout.setOnClickListener(this);
        mTabTransNormal.setOnClickListener(this);
        mTabTransNormal.setTag(transChoose);
        mTabLockNormal.setOnClickListener(this);
        mTabLockNormal.setTag(lockChoose);
        mAddFloatingButton.setOnClickListener(this);
    }

    /**
     * 初始化启动页
     */
    private void initSplash() {
        // The welcome screen takes priority over the splash. It shows only if the wizard has never
        // run and its version is newer than the stored one, and it also resets the update-bubble
        // show count to 0.
        boolean hasWizardRun = GlobalConfigsMgr.hasWizardRun(this);
        int wizardVersion = GlobalConfigsMgr.getWizardVersion(this, 0);
        if (!hasWizardRun && WelcomeActivity.VERSION > wizardVersion) {
            startActivity(new Intent(this, WelcomeActivity.class));
            GlobalConfigsMgr.setUpdateBubbleShowTimes(this, 0);
        } else {
            if (checkSplash(this)) {
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns true at most once a day, and stores the current time when it does, so the check
     * itself uses up the showing. Example: last shown at 1,000,000 ms and now 87,400,001 ms;
     * 1,000,000 + 86,400,000 < 87,400,001, so it shows. With no stored time, the default 0 makes
     * the first call show.
     */
    private boolean checkSplash(Context context) {
        boolean needShow = false;
        long curTime = System.currentTimeMillis();
        long lastTime = GlobalConfigsMgr.getLastSplashTime(context, 0);
        if (lastTime + 24 * 60 * 60 * 1000 < curTime) {
            needShow = true;
            GlobalConfigsMgr.setLastSplashTime(context, curTime);
        }
        return needShow;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SignatureChecker.checkSelf(this);

        // The red dot shows only when the available update's version code is greater than the one
        // last marked as seen. For example, seen 40 and available 41 shows it, while available 40
        // does not.
        if (UpdateUtils.hasUpdateAvailable(this)) {
            UpdateInfo2 updateInfo = UpdateUtils.getLastAvailableUpdate(this);
            if (updateInfo != null) {
                // 当前有update Info信息
                // 初始化 上次查看的update Info的 Version Code
                mLastUpdateInfoVersionCode = GlobalConfigsMgr
                        .getLastUpdateVersionCode(this);

                // 获取此次的update Info的 Version Code
                mNowUpdateInfoVersionCode = updateInfo.versionCode;
                if (mNowUpdateInfoVersionCode > mLastUpdateInfoVersionCode) {
                    // 上次看过的UI不是最新的 显示小红点
                    if (mNowUpdateInfoVersionCode >= 0) {
                        mMoreReddot.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // onNewIntent handles its own intent and sets this flag, as does the first resume, so the
        // launch intent is handled once.
        if (!mIsOnNewIntent) {
            // 首次进入,需要检查是否要升级
            upgrade(getIntent());
            mIsOnNewIntent = true;
        }
    }

    /**
     * Reads the upgrade type, defaulting to -1, and the package name from the intent. A missing
     * type or an empty name returns with no action, and a null intent leaves the type at -1.
     */
    private void upgrade(Intent intent) {
        int upgradeType = -1;
        if (intent != null) {
            upgradeType = intent.getIntExtra(AppUtils.UPGRADE, -1);
        }
        String packageName = IntentExtras.getString(intent,
                "_MA_e_pkgname_");
        if (upgradeType == -1 || packageName == null
                || packageName.length() == 0) {
            return;
        }

        // IS_UPGRADING, or a package already upgrading, shows a toast. INNER_UPGRADE shows the dialog. Any
        // other value does nothing.
        if (AppUtils.isAppUpgrading(packageName) || upgradeType == AppUtils.IS_UPGRADING) {
            // 正在升级
            Toast.makeText(this, getString(R.string.upgrading),
                    Toast.LENGTH_SHORT).show();
            mHomeFragment.notifyItemChanged(packageName);
        } else if (upgradeType == AppUtils.INNER_UPGRADE) {
            // 提示升级
            mHomeFragment.showUpgradeDialog(packageName,
                    AppUtils.getName(packageName),
                    mHomeFragment.getPosition(packageName));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles the new intent at once. The flag stops onResume from handling getIntent() again,
        // since that still returns the launch intent.
        upgrade(intent);
        mIsOnNewIntent = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Posting the message defers the bubble work to handleMessage, and the flag limits it to
        // the first focus event.
        if (mHandler != null && !mIsInitTaskFinished) {
            mHandler.obtainMessage(MSG_UI_UPDATEBUBBLE_INIT).sendToTarget();
            mIsInitTaskFinished = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        // 浮动按钮动画过程中对所有点击失效
        if (mCircleAnimating) {
            return;
        }

        if (v == mAddFloatingButton) {

            // 避免快速点击
            if (isFastDoubleClick()) {
                return;
            }
            // The rotation keeps its end state until the reveal's end listener clears it. The
            // circular reveal starts 300 ms later, so the rotation plays first.
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.rotate);
            animation.setFillAfter(true);
            mAddFloatingButton.startAnimation(animation);
            mAddFloatingButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CircularAnim.fullActivity(HomeActivity.this,
                            mAddFloatingButton)
                            .colorOrImageRes(R.color.common_purple)
                            .go(new CircularAnim.OnAnimationEndListener() {
                                @Override
                                public void onAnimationEnd() {
                                    mAddFloatingButton.clearAnimation();
                                    // The reveal has filled the activity by now, and gotoAddApp
                                    // suppresses the transition with (0, 0).
                                    gotoAddApp(HomeActivity.this);
                                }

                            });
                }
            }, 300L);

            // report add app click
            EventReporter2.report("hm", "hm_ab_c", 1);
        } else {
            // One transaction serves every tab; for the settings entry it is committed with
            // nothing in it.
            FragmentTransaction fTrans = getFragmentManager()
                    .beginTransaction();
            if (v == mTabHome) {
                // If the circle is already home, executeMoveTouch returns at once, so a repeated
                // home click only replaces the fragment again.
                executeMoveTouch(v, null);
                fTrans.replace(R.id.fragment_container, mHomeFragment);
                mMoreMenuLayout.setVisibility(View.VISIBLE);
            } else if (v == mTabTransNormal) {
                // report notificationstorage click
                EventReporter2.report("hm", "tr_c", 1);
                executeMoveTouch(v, null);
                // Sub fragments are created on first use and kept in fields, so later switches
                // reuse the same instances.
                if (mNotificationFragment == null) {
                    mNotificationFragment = new NotificationStorageFragment();
                }
                // Tagged SUB_TAG so that onBackPressed can detect a sub page.
                fTrans.replace(R.id.fragment_container, mNotificationFragment,
                        SUB_TAG);
                mMoreMenuLayout.setVisibility(View.GONE);
            } else if (v == mTabLockNormal) {
                // This listener is added to the move animation and hides the settings red dot when
                // it ends.
                executeMoveTouch(v, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mMoreReddot.setVisibility(View.GONE);
                    }
                });
                if (mAppLockFragment == null) {
                    mAppLockFragment = new AppLocksFragment();

                }
                fTrans.replace(R.id.fragment_container, mAppLockFragment,
                        SUB_TAG);
                mMoreMenuLayout.setVisibility(View.GONE);
            } else if (v == mMoreMenuLayout) {
                // report setting click
                EventReporter2.report("hm", "st_c", 1);
                // Marks the current update as seen, so onResume stops showing the red dot for it.
                GlobalConfigsMgr.setLastUpdateVersionCode(this,
                        mNowUpdateInfoVersionCode);
                CommonUiUtils.startActivityWithAnim(
                        new Intent(this, SettingActivity.class), this);
            }
            fTrans.commit();
        }
    }

    public void gotoAddApp(Activity activity) {
        Intent intent = new Intent(activity, AddAppActivity.class);
        activity.startActivity(intent);
        HomeActivity.this.overridePendingTransition(0, 0);
    }

    // 判断是经常点击
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeSpace = time - lastClickTime;
        if (0 < timeSpace && timeSpace < 1000) {
            return true;
        } else {
            lastClickTime = time;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // A fragment tagged SUB_TAG means a sub page is showing, so back returns to home instead
        // of leaving the activity.
        if (mFragmentManager != null
                && mFragmentManager.findFragmentByTag(SUB_TAG) != null) {
            executeMoveTouch(mTabHome, null);
            FragmentTransaction fTrans = mFragmentManager.beginTransaction();
            fTrans.replace(R.id.fragment_container, mHomeFragment);
            mMoreMenuLayout.setVisibility(View.VISIBLE);
            mTabHome.setSelected(true);
            fTrans.commit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Moves the floating circle between its home spot and a tab. The circle's tag is the state:
     * null means the circle is home, and a PositionRecorder means it is parked on lastRelatedView
     * and remembers the home coordinates.
     */
    private void executeMoveTouch(final View toView,
                                  AnimatorListenerAdapter listener) {
        float origianlX = mAddFloatingCircle.getX();
        float originalY = mAddFloatingCircle.getY();
        // Returning home with no recorder means the circle is already home, so nothing animates
        // and mCircleAnimating is left unchanged.
        if (toView == mTabHome) {
            // 处于origianl状态
            PositionRecorder recorder = (PositionRecorder) mAddFloatingCircle
                    .getTag();
            if (recorder == null) {
                return;
            }
            // Animates back to the stored home position at full size, and fades the last tab's
            // highlight out while its normal view fades back in.
            ObjectAnimator xValueAnimator = ObjectAnimator.ofFloat(
                    mAddFloatingCircle, "X", origianlX, recorder.originalX);
            ObjectAnimator yValueAnimator = ObjectAnimator.ofFloat(
                    mAddFloatingCircle, "Y", originalY, recorder.originalY);

            ObjectAnimator xScaleAnimator = ObjectAnimator.ofFloat(
                    mAddFloatingCircle, "scaleX", MIN_CIRCLE_RATIO, 1f);
            ObjectAnimator yScaleAnimator = ObjectAnimator.ofFloat(
                    mAddFloatingCircle, "scaleY", MIN_CIRCLE_RATIO, 1f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(MOVE_DURATION);
            animatorSet.playTogether(yValueAnimator, xValueAnimator,
                    xScaleAnimator, yScaleAnimator,
                    obtainSwitchAnimator(recorder.lastRelatedView, false));

            // The add button, shadow and label reappear only at the end, and the click lock is
            // released here.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAddFloatingShadow.setVisibility(View.VISIBLE);
                    mAddFloatingButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.home_fab_text).setVisibility(View.VISIBLE);
                    mCircleAnimating = false;
                }
            });
            animatorSet.start();
            // The tag is cleared as the animation starts, so the circle counts as home before it
            // arrives.
            mAddFloatingCircle.setTag(null);
        } else {
            PositionRecorder recorder = (PositionRecorder) mAddFloatingCircle
                    .getTag();
            ArrayList<Animator> listAnimator = new ArrayList<Animator>();
            AnimatorSet animatorSet = new AnimatorSet();
            // First move away from home: records the home position and shrinks the circle, and
            // hides the button, shadow and label as the animation starts.
            if (recorder == null) {
                recorder = new PositionRecorder(origianlX, originalY);
                mAddFloatingCircle.setTag(recorder);
                listAnimator.add(ObjectAnimator.ofFloat(mAddFloatingCircle,
                        "scaleX", 1f, MIN_CIRCLE_RATIO));
                listAnimator.add(ObjectAnimator.ofFloat(mAddFloatingCircle,
                        "scaleY", 1f, MIN_CIRCLE_RATIO));

                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mAddFloatingShadow.setVisibility(View.GONE);
                        mAddFloatingButton.setVisibility(View.GONE);
                        findViewById(R.id.home_fab_text).setVisibility(View.GONE);
                    }
                });
            } else {
                // Moving from one tab to another: the previous tab's highlight fades back to its
                // normal view.
                listAnimator.add(obtainSwitchAnimator(recorder.lastRelatedView,
                        false));
            }

            // 计算需要move的xy
            int toViewWidth = toView.getWidth();
            int circleWidth = mAddFloatingCircle.getWidth();
            int[] screenPosition = new int[2];
            toView.getLocationInWindow(screenPosition);
            screenPosition[1] -= CommonUiUtils.getStatusBarHeight(this);
            float toAnimateX = 0f;
            if (toViewWidth > circleWidth) {
                toAnimateX = screenPosition[0]
                        + (toViewWidth - circleWidth >> 1);
            } else {
                toAnimateX = screenPosition[0]
                        - (circleWidth - toViewWidth >> 1);
            }
            listAnimator.add(ObjectAnimator.ofFloat(mAddFloatingCircle, "X",
                    origianlX, toAnimateX));

            int toViewHeight = toView.getHeight();
            // The height used for centring is the circle height scaled by 1.125 and rounded. For
            // example, 80 becomes (int) 90.5 = 90, so a 100 px tab at y 1000 gives a target of
            // 1000 + (10 >> 1) = 1005.
            int circleHeight = (int) (mAddFloatingCircle.getHeight() * 1.125f + 0.5f);
            float toAnimateY = 0f;
            if (toViewHeight > circleHeight) {
                toAnimateY = screenPosition[1]
                        + (toViewHeight - circleHeight >> 1);
            } else {
                toAnimateY = screenPosition[1]
                        - (circleHeight - toViewHeight >> 1);
            }
            listAnimator.add(ObjectAnimator.ofFloat(mAddFloatingCircle, "Y",
                    originalY, toAnimateY));

            listAnimator.add(obtainSwitchAnimator(toView, true));

            animatorSet.setDuration(MOVE_DURATION);
            animatorSet.playTogether(listAnimator);
            // Records the target tab, so the next move or the return home knows which highlight to
            // fade back.
            recorder.lastRelatedView = toView;

            if (listener != null) {
                animatorSet.addListener(listener);
            }
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mCircleAnimating = false;
                }

            });
            animatorSet.start();
        }
        // The lock is set in both animating branches after start(); each branch's end listener
        // clears it.
        mCircleAnimating = true;
    }

    /**
     * Cross-fades a tab's normal view (bottomView) with the highlighted view stored in its tag.
     * When isCircleMove is true it fades to the highlight and leaves only the highlight visible
     * and in front; when false it does the reverse. Both views are made visible and given their
     * start alphas at once, and the duration comes from the caller's set.
     */
    private Animator obtainSwitchAnimator(final View bottomView,
                                          boolean isCircleMove) {
        final View topView = (View) bottomView.getTag();
        ObjectAnimator alpha0 = null;
        ObjectAnimator alpha1 = null;
        AnimatorListenerAdapter listener = null;
        if (isCircleMove) {
            bottomView.setAlpha(1f);
            topView.setAlpha(0f);
            alpha0 = ObjectAnimator.ofFloat(bottomView, "alpha", 1f, 0f);
            alpha1 = ObjectAnimator.ofFloat(topView, "alpha", 0f, 1f);
            listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomView.setVisibility(View.GONE);
                    topView.setVisibility(View.VISIBLE);
                    topView.bringToFront();
                }
            };
        } else {
            bottomView.setAlpha(0f);
            topView.setAlpha(1f);
            alpha0 = ObjectAnimator.ofFloat(bottomView, "alpha", 0f, 1f);
            alpha1 = ObjectAnimator.ofFloat(topView, "alpha", 1f, 0f);
            listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomView.setVisibility(View.VISIBLE);
                    topView.setVisibility(View.GONE);
                    bottomView.bringToFront();
                }
            };
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha0, alpha1);
        animatorSet.addListener(listener);
        bottomView.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        return animatorSet;
    }

    /**
     * Tag object on the circle while it is away from home, holding the home coordinates to return
     * to and the tab it sits on.
     */
    static class PositionRecorder {
        float originalX;
        float originalY;
        View lastRelatedView;

        PositionRecorder(float x, float y) {
            originalX = x;
            originalY = y;
        }
    }

    /**
     * Maps each lock-screen request code and result to a toast message. An empty message, from an
     * unknown code or a failed unlock, password change or question change, shows nothing. The
     * package name stays empty when the intent is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String toastMessage = "";
        String packageName = "";
        if (intent != null) {
            packageName = IntentExtras.getString(intent,
                    "extra.app_pkg_name");
        }
        switch (requestCode) {
            // After a successful password setup or app lock, the lock page shows its guide bubble
            // if it exists; both failures use the same failure tip.
            case AppLocksGestureActivity.TYPE_SETTING_PASSWORD_FROM_MENU: // 首次创建应用锁密码返回
            {
                if (resultCode == Activity.RESULT_OK) {
                    toastMessage = getString(R.string.applocks_first_setting_password_success_tip);
                    if (mAppLockFragment != null) {
                        mAppLockFragment.showGuideBubble();
                    }

                } else {
                    toastMessage = getString(R.string.applocks_first_setting_password_fail_tip);
                }
            }
            break;
            case AppLocksGestureActivity.TYPE_SETTING_PASSWORD_FROM_LOCK_APP: // 加锁
            {
                if (resultCode == Activity.RESULT_OK) {
                    toastMessage = getString(
                            R.string.applocks_lock_app_success_tip,
                            TransfigurationHelper
                                    .getOriginalName(packageName));
                    if (mAppLockFragment != null) {
                        mAppLockFragment.showGuideBubble();
                    }
                } else {
                    toastMessage = getString(R.string.applocks_first_setting_password_fail_tip);
                }
            }
            break;
            case AppLocksGestureActivity.TYPE_CHECK_PASSWORD_FROM_UNLOCK_APP: // 解锁
            {
                // A successful unlock also reports the al_aus event for the package.
                String appName = TransfigurationHelper
                        .getOriginalName(packageName);

                if (resultCode == Activity.RESULT_OK) {
                    toastMessage = getString(
                            R.string.applocks_unlock_app_success_tip, appName);

                    AppUtils.reportEvent("al_aus",
                            packageName);
                }
            }
            break;

            case AppLocksGestureActivity.TYPE_CHANGE_PASSWORD_FROM_MENU: // 应用锁 修改密码
            {
                if (resultCode == Activity.RESULT_OK) {
                    toastMessage = getString(R.string.applocks_change_password_success_tip);
                }
            }
            break;

            case AppLocksGestureActivity.TYPE_CHANGE_SAFE_QUESTION_FROM_MENU: // 应用锁 修改找回密码问题
            {
                if (resultCode == Activity.RESULT_OK) {
                    toastMessage = getString(R.string.applocks_change_safe_question_success_tip);
                }
            }
            break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(toastMessage)) {
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after finishing are dropped, so no views are touched.
        if (isFinishing()) {
            return;
        }
        if (msg.what == MSG_HAS_FEEDBACK_RESPONSE) {
            mMoreReddot.setVisibility(View.VISIBLE);
            GlobalConfigsMgr.setFeedbackResponse(this, true);
        } else if (msg.what == MSG_UI_UPDATEBUBBLE_INIT) {
            // A newer available update resets the bubble count and records its version, so each
            // new version gets up to maxTimes showings. Example: stored 40 and available 41 sets
            // the count to 0, then the bubble shows and the count becomes 1; once the count
            // reaches 3 it stops showing.
            if (UpdateUtils.hasUpdateAvailable(this)) {
                int currentVersionCode = UpdateUtils.getLastAvailableUpdate(
                        this).versionCode;
                int lastVersionCode = GlobalConfigsMgr
                        .getUpdateBubbleLastVersionCode(this, 0);
                if (currentVersionCode > lastVersionCode) {
                    GlobalConfigsMgr.setUpdateBubbleShowTimes(this, 0);
                    GlobalConfigsMgr.setUpdateBubbleLastVersionCode(this,
                            currentVersionCode);
                }
                int showTimes = GlobalConfigsMgr
                        .getUpdateBubbleShowTimes(this);
                int maxTimes = 3;
                if (showTimes < maxTimes && showTimes >= 0) {
                    mHomeFragment.showUpdateBubble();
                    GlobalConfigsMgr.setUpdateBubbleShowTimes(this,
                            ++showTimes);
                }
            }
        }
    }
}
