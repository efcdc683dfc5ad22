package ma.util;

import app.net.BackgroundExecutor;

/**
 * Other name of the shared worker pool, BackgroundExecutor.
 */
public class ThreadUtils {

    public static void runOnWorker(Runnable runnable) {
        BackgroundExecutor.getInstance().execute(runnable);
    }
}
