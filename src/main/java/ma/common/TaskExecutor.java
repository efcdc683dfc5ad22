package ma.common;

import app.net.BackgroundExecutor;

/**
 * Other name of the shared worker pool, BackgroundExecutor.
 */
public class TaskExecutor {

    public static void execute(Runnable runnable) {
        BackgroundExecutor.getInstance().execute(runnable);
    }
}
