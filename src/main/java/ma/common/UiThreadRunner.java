/*
 * Posts the runnable to the main thread after delayMillis, through MainThreadHelper's shared
 * handler.
 */
package ma.common;

import ma.lib.MainThreadHelper;

/**
 * Other name of MainThreadHelper.post.
 */
public class UiThreadRunner {

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MainThreadHelper.post(runnable, delayMillis);
    }
}
