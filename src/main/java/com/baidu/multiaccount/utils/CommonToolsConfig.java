package com.baidu.multiaccount.utils;

import android.app.Application;
import android.os.IBinder;
import android.provider.Settings;

import app.hook.ServiceCache;
import app.net.BackgroundExecutor;
import app.net.HostCallbacks;
import ma.lib.MainThreadHelper;

/**
 * The host side of LibFacade: who the app is and where its work runs.
 */
public class CommonToolsConfig implements HostCallbacks {
    private final Application mApp;

    public CommonToolsConfig(Application app) {
        mApp = app;
    }

    /**
     * The app is known to the library by its package name.
     */
    @Override
    public String getAppKey() {
        return mApp.getPackageName();
    }

    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getVersionName() {
        return GlobalStateReader.getVersionName(mApp, "");
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * A system service's binder by name, null when there is none.
     */
    @Override
    public IBinder getService(String name) {
        return ServiceCache.getService(name);
    }

    /**
     * Async work goes to the worker pool with priority as its thread priority; the rest runs on the
     * main thread.
     */
    @Override
    public void runOnThread(Runnable runnable, boolean isAsync, int priority) {
        if (isAsync) {
            BackgroundExecutor.getInstance().execute(runnable,
                    Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        } else {
            MainThreadHelper.post(runnable, 0);
        }
    }
}
