/*
 * Checks the foreground app about once a second and opens the gesture-password activity when a
 * locked, unverified app comes to the front. The work runs on a private HandlerThread: each
 * MSG_SERVICE_START_LOOP tick reads the top app and reposts itself only while locked apps exist,
 * the screen is on and the state is inited or resumed. Otherwise the loop goes idle until
 * notifyDataChanged posts a new tick. Binder calls and screen callbacks change the state, lock
 * type and verified-app list, and they share this object's lock with handleMessage.
 */
package com.baidu.multiaccount.applocks.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity;
import com.baidu.multiaccount.applocks.db.AppLocksDbHelper;
import com.baidu.multiaccount.applocks.models.LockedAppInfo;
import com.baidu.multiaccount.applocks.utils.AppLocksUtils;
import com.baidu.multiaccount.applocks.utils.AppLocksConfig;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.home.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.net.AppContextHolder;
import app.net.PowerUtils;
import app.net.ScreenStateMonitor;

/**
 * Core class for checking running app and handle the action after the check
 *
 */
public class AppStateHandler implements Handler.Callback,
    ScreenStateMonitor.ScreenStateListener {

    private static final String TAG = "AppStateHandler";
    private static final boolean DEBUG = false;

    private static final long LOOP_SPACE_TIME = 1000;

    public static final int MSG_SERVICE_START_LOOP = 1;

    private static final int SAME_APP_CHECK_THRESHOLD = 3;

    private static volatile AppStateHandler sInstance = null;

    public static final int STATE_INITED = 1;

    public static final int STATE_RESUMED = 2;

    public static final int STATE_PAUSED = 3;

    public static final int STATE_EXITED = 4;

    // Using message as the process thread
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private volatile boolean mHasLockedApps;
    private volatile boolean mIsEnabled;
    /**
     * Last foreground package that was handled; each new reading is compared with it to detect a
     * switch.
     */
    private String mPrevPkg = "";
    private volatile String mCurPkg = "";
    // Don't flash
    private long mLastLockTicks = 0;
    /**
     * Extra checks already made for a foreground app that has not changed; see detectRunningApp.
     */
    private int mSameAppCheckCount = 0;
    private boolean mIsScreenOn = true;
    // Record the apps which have been verified. It and the loop state are read and written under
    // this object's lock, as binder threads call in while the loop thread runs.
    private ArrayList<String> mVerifiedApps = new ArrayList<String>();
    /**
     * Starts as exited so that the first resume also runs onLoopInit.
     */
    private int mCurState = STATE_EXITED;

    private int mLockType = AppLocksConfig.LOCK_TYPE_COMMON_MODE;

    public AppStateHandler(Context context) {
        mHandlerThread = new HandlerThread("applock");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
    }

    public static AppStateHandler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppStateHandler.class) {
                if (sInstance == null) {
                    sInstance = new AppStateHandler(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onInteractiveChanged(boolean interactive) {
        onScreenChanged(interactive);
    }

    @Override
    public void onUserPresent() {
    }

    public boolean isAppLocked(String pkg) {
        return AppLocksDbHelper.isAppLocked(AppContextHolder.getContext(), pkg);
    }

    /**
     * Clearing both package fields makes the first tick treat the current top app as newly opened.
     * Screen registration here is undone in onLoopExit.
     */
    private void onLoopInit() {
        mIsScreenOn = isScreenOn();
        mHasLockedApps = hasLockedApps();
        ScreenStateMonitor.getInstance().register(this);
        mCurState = STATE_INITED;
        mIsEnabled = true;
        mPrevPkg = "";
        mCurPkg = "";
    }

    private void onLoopResume() {
        if (mCurState == STATE_EXITED) {
            onLoopInit();
        }
        mCurState = STATE_RESUMED;
    }

    private void onLoopPause() {
        mCurState = STATE_PAUSED;
    }

    private void onLoopExit() {
        ScreenStateMonitor.getInstance().unregister(this);
        mIsEnabled = false;
        mCurState = STATE_EXITED;
    }

    private void onServiceLoop() {
        // Any other state, including an unknown value stored by the default case of
        // ctrlLockServiceLoop, stops the loop, because no further tick is posted.
        boolean isAtLeastInited = (mCurState == STATE_INITED)
                || (mCurState == STATE_RESUMED);
        boolean enable = mHasLockedApps && mIsScreenOn && mIsEnabled
                && isAtLeastInited;
        if (enable) {
            detectRunningApp();
            // Removing first leaves only one pending tick, even if notifyDataChanged has already
            // queued one.
            removeMessage(MSG_SERVICE_START_LOOP);
            sendMessageDelayed(MSG_SERVICE_START_LOOP, LOOP_SPACE_TIME);
        }
    }

    private void detectRunningApp() {
        mCurPkg = AppLocksUtils.getTopApplication(AppContextHolder.getContext());
        boolean needToProcess = false;
        if (!mCurPkg.equals(mPrevPkg)) {
            needToProcess = true;
        }
        // A foreground app is checked on the tick it appears and on three more ticks while it
        // stays in front, then skipped until another app comes up. Trace: a switch sets the count
        // to 0 and checks; the next ticks raise it to 1, 2 and 3, checking each time; at 3 the
        // test fails.
        if (needToProcess
                || mSameAppCheckCount < SAME_APP_CHECK_THRESHOLD) {
            if (needToProcess) {
                // In safe mode, leaving an app drops its verification, so returning to it asks for
                // the password again.
                if (mLockType == AppLocksConfig.LOCK_TYPE_SAFE_MODE) {
                    clearVerifiedApp(mPrevPkg);
                }
                mPrevPkg = mCurPkg;
                mSameAppCheckCount = 0;
            } else {
                ++mSameAppCheckCount;
            }
            runAppLockIfNeeded(mCurPkg);
        }
    }

    private void runVaultActivity(String pkgName) {
        Intent intent = new Intent(AppContextHolder.getContext(), AppLocksGestureActivity.class);
        intent.putExtra("extra.from", AppLocksGestureActivity.TYPE_CHECK_PASSWORD_FROM_ENTER_APP);
        intent.putExtra("extra.app_pkg_name", pkgName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            AppContextHolder.getContext().startActivity(intent);
            AppUtils.reportEvent("al_bagcs", pkgName);
        } catch (SecurityException e) {
            return;
        }
        // Reached only when the activity started; a SecurityException leaves the timestamp
        // unchanged and skips the report.
        mLastLockTicks = System.currentTimeMillis();
    }

    private void runAppLockIfNeeded(String pkgName) {
        // Empty names, packages starting with MASDKHelper.REAL_PACKAGE_NAME, and apps already
        // verified never bring up the password screen here.
        if (!TextUtils.isEmpty(pkgName)
                && !pkgName.startsWith(MASDKHelper.REAL_PACKAGE_NAME)) {
            if (!isVerifiedApp(pkgName)) {
                if (isAppLocked(pkgName)) {
                    long curTick = System.currentTimeMillis();
                    // Skips a launch within 500 ms of the previous one: with the last launch at
                    // 10000 and now at 10300 it returns early. If the clock reads at or before the
                    // last launch, this check does not block.
                    if (System.currentTimeMillis() > mLastLockTicks
                            && curTick - mLastLockTicks < 500) {
                        return;
                    }
                    runVaultActivity(pkgName);
                }
            }
        }
    }

    /**
     * control the loop of service
     *
     * @param ctrlType
     */
    public synchronized void ctrlLockServiceLoop(int ctrlType) {
        switch (ctrlType) {
        case STATE_INITED:
            onLoopInit();
            break;

        case STATE_RESUMED:
            onLoopResume();
            break;

        case STATE_PAUSED:
            onLoopPause();
            break;

        case STATE_EXITED:
            onLoopExit();
            break;

        default:
            mCurState = ctrlType;
            break;
        }
        // Posts an immediate tick, so a state change takes effect without waiting for the next
        // scheduled one.
        notifyDataChanged();
    }

    public void appLockStateChanged(String pkgName, boolean isLocked) {
        // Re-reads the whole locked table; when the first app becomes locked, the tick posted next
        // restarts a loop that had stopped for lack of locked apps.
        mHasLockedApps = hasLockedApps();
        notifyDataChanged();
    }

    public synchronized void addVerifiedApp(String pkg) {
        if (!mVerifiedApps.contains(pkg)) {
            mVerifiedApps.add(pkg);
        }
    }

    public synchronized void setLockType(int lockType) {
        if (mLockType == AppLocksConfig.LOCK_TYPE_COMMON_MODE
                && lockType == AppLocksConfig.LOCK_TYPE_SAFE_MODE) {
            // clear verified records when lock type changes from 1 to 2
            clearVerifiedApps();
        }
        mLockType = lockType;
    }

    public synchronized void clearVerifiedApp(String pkg) {
        if (mVerifiedApps.contains(pkg)) {
            mVerifiedApps.remove(pkg);
        }
    }

    public synchronized void clearVerifiedApps() {
        if (mVerifiedApps.size() > 0) {
            mVerifiedApps.clear();
        }
    }

    private synchronized boolean isVerifiedApp(String pkg) {
        return mVerifiedApps.contains(pkg);
    }

    private void notifyDataChanged() {
        removeMessage(MSG_SERVICE_START_LOOP);
        sendMessage(MSG_SERVICE_START_LOOP);
    }

    private boolean hasLockedApps() {
        List<LockedAppInfo> lockedApps = AppLocksDbHelper.getLockedApps(AppContextHolder.getContext());
        return lockedApps != null && lockedApps.size() > 0;
    }

    /**
     * Screen off clears every verification, so each locked app asks again after the screen comes
     * back on. Screen on resumes the loop and reinitialises it if it had exited. The nested
     * synchronized call re-enters the lock already held.
     */
    private synchronized void onScreenChanged(boolean isScreenOn) {
        mIsScreenOn = isScreenOn;
        if (mIsScreenOn) {
            ctrlLockServiceLoop(STATE_RESUMED);
        } else {
            clearVerifiedApps();
            ctrlLockServiceLoop(STATE_PAUSED);
        }
    }

    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void sendMessageDelayed(int what, long delayMs) {
        mHandler.sendEmptyMessageDelayed(what, delayMs);
    }

    public void removeMessage(int what) {
        mHandler.removeMessages(what);
    }

    private boolean isScreenOn() {
        return PowerUtils.isScreenOn((PowerManager) AppContextHolder.getContext()
                .getSystemService(Context.POWER_SERVICE));
    }

    @Override
    public synchronized boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_SERVICE_START_LOOP:
            onServiceLoop();
            break;

        default:
            break;
        }

        return true;
    }
}
