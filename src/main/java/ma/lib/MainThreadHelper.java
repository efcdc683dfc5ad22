/*
 * One handler bound to Looper.getMainLooper runs posted runnables on the main thread after the
 * delay, whichever thread posts them.
 */
package ma.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public class MainThreadHelper {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }
}
