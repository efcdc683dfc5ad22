/*
 * Android service that hosts the app-lock loop. A start command passes the configured lock type to
 * the singleton AppStateHandler and puts its loop into the initial state. Binding returns a binder
 * whose four methods forward each call to that same handler unchanged.
 */
package com.baidu.multiaccount.applocks.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.multiaccount.applocks.IAppLock;
import com.baidu.multiaccount.applocks.utils.AppLocksConfig;

import app.net.IntentExtras;
import app.net.ServiceStarter;

public class AppLockService extends Service {

    private static final String TAG = "AL_Service";
    private static final boolean DEBUG = false;

    private static final String EXTRA_LOCK_TYPE = "extra.lock_type";

    private AppStateHandler mAppDeamonHandler;
    private AppLockServiceBinder mBinder;

    /**
     * Starts the service only once a password has been set, carrying the configured lock type in
     * the intent extra.
     */
    public static void startLockServiceIfNeeded(Context ctx) {
        if (AppLocksConfig.isSetPasswordFinish(ctx)) {
            Intent intent = new Intent(ctx, AppLockService.class);
            intent.putExtra(EXTRA_LOCK_TYPE, AppLocksConfig.getLockType(ctx));
            ServiceStarter.startService(ctx, intent);
        }
    }

    @Override
    public void onCreate() {
        mAppDeamonHandler = AppStateHandler.getInstance(this);
        mBinder = new AppLockServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Falls back to common mode when the extra is absent.
        int lockType = IntentExtras.getInt(intent, EXTRA_LOCK_TYPE, AppLocksConfig.LOCK_TYPE_COMMON_MODE);
        mAppDeamonHandler.setLockType(lockType);
        mAppDeamonHandler.ctrlLockServiceLoop(AppStateHandler.STATE_INITED);
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed; it runs again only on a new start call.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * These methods run on binder threads, not the handler's thread; the synchronized methods of
     * AppStateHandler order them against its loop ticks.
     */
    public class AppLockServiceBinder extends IAppLock.Stub {

        @Override
        public void ctrlLockServiceLoop(int ctrlType) throws RemoteException {
            mAppDeamonHandler.ctrlLockServiceLoop(ctrlType);
        }

        @Override
        public void appLockStateChanged(String pkgName, boolean isLocked) throws RemoteException {
            mAppDeamonHandler.appLockStateChanged(pkgName, isLocked);
        }

        @Override
        public void addVerifiedApp(String pkgName) throws RemoteException {
            mAppDeamonHandler.addVerifiedApp(pkgName);
        }

        @Override
        public void setLockType(int lockType) throws RemoteException {
            mAppDeamonHandler.setLockType(lockType);
        }

    }
}
