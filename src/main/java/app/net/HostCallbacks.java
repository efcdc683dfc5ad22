/*
 * Callbacks the host app supplies: identity strings, an enabled flag, named service binders and a
 * thread runner.
 */
package app.net;

import android.os.IBinder;

public interface HostCallbacks {
    String getAppKey();

    String getDeviceId();

    String getVersionName();

    boolean isEnabled();

    IBinder getService(String name);

    void runOnThread(Runnable runnable, boolean isAsync, int priority);
}
