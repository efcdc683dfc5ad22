package com.baidu.multiaccount;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.baidu.multiaccount.applocks.service.AppLockManager;
import com.baidu.multiaccount.applocks.service.AppLockService;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The application Robolectric creates for each test: MainApplication, with the app-lock service
 * bound the way the system binds it (Robolectric creates no service on bindService), and any lock
 * call an earlier test left waiting for that service released (AppLockManager is a process
 * singleton and its waits hold BackgroundExecutor's threads).
 */
public class TestMainApplication extends MainApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Intent bind = new Intent(AppLockManager.BIND_ACTION).setPackage(getPackageName());
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(this, AppLockService.class),
                Robolectric.buildService(AppLockService.class).create().get().onBind(bind));
    }

    @Override
    public void beforeTest(Method method) {
        try {
            Field connecting = AppLockManager.class.getDeclaredField("mConnecting");
            connecting.setAccessible(true);
            ((AtomicBoolean) connecting.get(AppLockManager.getInstance(this))).set(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
