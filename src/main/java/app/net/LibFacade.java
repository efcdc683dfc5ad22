/*
 * A static facade that forwards each query and thread request to the HostCallbacks given to init,
 * which also sets up the application context holder. init must run first, because every accessor
 * checks that callbacks were stored and throws otherwise.
 */
package app.net;

import android.app.Application;
import android.content.Context;
import android.os.IBinder;

public class LibFacade {
    /**
     * This is null until init runs, and every accessor treats null as unconfigured.
     */
    private static HostCallbacks host;

    public static void init(Application application, HostCallbacks callbacks) {
        AppContextHolder.init(application);
        host = callbacks;
    }

    /**
     * Throws an unchecked exception, so a call made before init fails at once instead of on a null
     * host.
     */
    private static void checkInitialized() {
        if (host == null) {
            throw new RuntimeException("lib not configured");
        }
    }

    public static String getAppKey(Context context) {
        checkInitialized();
        return host.getAppKey();
    }

    public static String getDeviceId() {
        checkInitialized();
        return host.getDeviceId();
    }

    public static String getVersionName() {
        checkInitialized();
        return host.getVersionName();
    }

    public static boolean isEnabled() {
        checkInitialized();
        return host.isEnabled();
    }

    public static IBinder getService(String service) {
        checkInitialized();
        return host.getService(service);
    }

    public static void runOnThread(Runnable runnable, boolean isBack, int priority) {
        checkInitialized();
        host.runOnThread(runnable, isBack, priority);
    }
}
