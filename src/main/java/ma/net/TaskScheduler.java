package ma.net;

import android.content.Context;

import app.net.AppContextHolder;
import app.net.NotifyManager;
import app.net.RuntimeConfig;

/**
 * Starts the background tasks of the process once: in the main process, the server notify poll,
 * whose alarms then keep it running.
 */
public class TaskScheduler {
    private static final TaskScheduler sInstance = new TaskScheduler();

    private boolean mStarted;

    public static TaskScheduler getInstance() {
        return sInstance;
    }

    public synchronized void start() {
        Context context = AppContextHolder.getContext();
        if (mStarted || context == null || !RuntimeConfig.isHostProcess()) {
            return;
        }
        mStarted = true;
        NotifyManager.getInstance(context);
    }
}
