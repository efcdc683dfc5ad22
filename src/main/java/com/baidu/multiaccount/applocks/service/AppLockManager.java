/*
 * Gives code in this app a client for the app-lock service. Each public request is queued on
 * BackgroundExecutor, and the worker thread blocks in waitForConnected until
 * connectServiceIfNeeded has a binder to the service that answers BIND_ACTION in this package;
 * then it forwards the call. mService and mConnecting are shared between those worker threads and
 * the ServiceConnection callbacks. mConnecting stays true from the bind request until the bind
 * fails, no service resolves, or the connection is lost. Requests made while no service can be
 * bound are dropped after the wait, and a RemoteException from a forwarded call is ignored.
 */
package com.baidu.multiaccount.applocks.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.multiaccount.applocks.IAppLock;
import com.baidu.multiaccount.applocks.db.AppLocksDbHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.net.AppContextHolder;
import app.net.BackgroundExecutor;

/**
 * App locking service manager
 *
 */
public class AppLockManager {

    public static final String BIND_ACTION = "com.baidu.multiaccount.applock.action.BIND_APPLOCK";

    private static final String TAG = "AL_Manager";
    private static final boolean DEBUG = false;

    private static volatile AppLockManager sInstance = null;

    /**
     * Set on the bind intent, so only a service inside this same package can resolve BIND_ACTION.
     */
    private String mServicePkgName;
    // binder to remote service
    private volatile IAppLock mService;
    // indicate whether the service is connecting
    private AtomicBoolean mConnecting = new AtomicBoolean(false);

    private AppLockManager(Context context) {
        mServicePkgName = context.getPackageName();
    }

    /**
     * Only the first context is used, and only for its package name; later calls get the same
     * instance whatever context they pass.
     */
    public static AppLockManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppLockManager.class) {
                if (sInstance == null) {
                    sInstance = new AppLockManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Control the service loop
     *
     * @param ctrlType - see {@link com.baidu.multiaccount.applocks.service.AppStateHandler} for detail
     */
    public void ctrlLockServiceLoop(final int ctrlType) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Blocks this worker thread; if no binder could be obtained, mService is still
                // null here and the request is silently skipped.
                waitForConnected();
                if (mService != null) {
                    try {
                        mService.ctrlLockServiceLoop(ctrlType);
                    } catch (RemoteException e) {
                    }
                }
            }
        }, 4);
    }

    /**
     * Called when the lock state of an application is changed by user, from locked to unlocked or opposite
     *
     * @param pkgName - package name
     * @param isLocked - indicate the lock state
     */
    public boolean appLockStateChanged(final String pkgName, final boolean isLocked) {
        boolean ret = false;
        // A null or empty name returns false with no database write and no remote call.
        if (TextUtils.isEmpty(pkgName)) {
            ret = false;
        } else {
            if (isLocked) {
                // The database write runs on the caller's thread and decides the return value; the
                // service is told later on a worker thread, so true does not mean the service has
                // seen the change yet.
                ret = AppLocksDbHelper.lockApp(AppContextHolder.getContext(), pkgName);
            } else {
                ret = AppLocksDbHelper.unlockApp(AppContextHolder.getContext(), pkgName);
            }
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    waitForConnected();
                    if (mService != null) {
                        try {
                            mService.appLockStateChanged(pkgName, isLocked);
                        } catch (RemoteException e) {
                        }
                    }
                }
            }, 4);
        }
        return ret;
    }

    /**
     * Add an application that has password verified into the service
     *
     * @param pkgName - package name
     *
     * @see {@link com.baidu.multiaccount.applocks.IAppLock}
     */
    public void addVerifiedApp(final String pkgName) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                waitForConnected();
                if (mService != null) {
                    try {
                        mService.addVerifiedApp(pkgName);
                    } catch (RemoteException e) {
                    }
                }
            }
        }, 4);
    }

    /**
     * Set the lock type
     *
     * @param lockType - lock type
     */
    public void setLockType(final int lockType) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                waitForConnected();
                if (mService != null) {
                    try {
                        mService.setLockType(lockType);
                    } catch (RemoteException e) {
                    }
                }
            }
        }, 4);
    }

    /**
     * Keeps at most one bind in flight by returning at once when already bound or connecting.
     * Querying the package manager first means a missing service clears mConnecting at once
     * instead of leaving waiters polling.
     */
    private void connectServiceIfNeeded() {
        if (mService != null) {
            return;
        }
        if (mConnecting.get()) {
            return;
        }
        mConnecting.set(true);
        Intent service = new Intent(BIND_ACTION);
        service.setPackage(mServicePkgName);
        List<ResolveInfo> resolveInfos = AppContextHolder.getContext().getPackageManager()
                .queryIntentServices(service, 0);
        if (resolveInfos != null && resolveInfos.size() != 0) {
            ServiceConnection conn = new ServiceConnection() {
                // Per-connection flag: after the first disconnect this connection is unbound and
                // ignored, including any later onServiceConnected, and the next
                // connectServiceIfNeeded builds a fresh connection.
                private boolean mConnectLost = false;

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (!mConnectLost) {
                        mConnectLost = true;
                        AppLockManager.this.mService = null;
                        AppContextHolder.getContext().unbindService(this);
                        // Cleared last, so a waiter can start a new bind only after the old binder
                        // is gone.
                        mConnecting.set(false);
                    }
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (!mConnectLost) {
                        mService = IAppLock.Stub.asInterface(service);
                    }
                }
            };
            boolean bResult = AppContextHolder.getContext().bindService(service, conn, Context.BIND_AUTO_CREATE);
            // A refused bind resets the flag so waiters return instead of looping.
            if (!bResult) {
                mConnecting.set(false);
            }
        } else {
            mConnecting.set(false);
        }
    }

    private void waitForConnected() {
        waitForConnected(-1);
    }

    /**
     * The timeout is in milliseconds, counted as 100 ms sleeps; a negative value waits for as long
     * as a bind is in flight. Example: a timeout of 300 allows at most three sleeps, about 300 ms,
     * even if still unbound.
     */
    private void waitForConnected(long timeout) {
        boolean bOnMtThread = Looper.myLooper() == Looper.getMainLooper();
        // ServiceConnection callbacks are delivered on the main thread, so sleeping there would
        // hold back onServiceConnected and the wait could never end.
        if (bOnMtThread) {
            throw new RuntimeException("Cannot be invoked in UI thread");
        }
        connectServiceIfNeeded();
        long ticks = 0;
        while (mService == null && mConnecting.get() && (timeout < 0 || ticks < timeout)) {
            connectServiceIfNeeded();
            SystemClock.sleep(100);
            ticks += 100;
        }
    }
}
