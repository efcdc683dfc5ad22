/*
 * One process-wide pool of two threads runs submitted jobs, each at a priority the caller picks.
 */
package app.net;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared worker pool for short background jobs.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor sInstance = new BackgroundExecutor();

    /**
     * Core and maximum sizes are both 2 and the queue is unbounded, so a third concurrent job
     * waits in the queue instead of being rejected or starting a thread.
     */
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(2, 2, 30L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private BackgroundExecutor() {
        // Lets even the two core threads end after 30 seconds idle, so an unused pool holds no
        // threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static BackgroundExecutor getInstance() {
        return sInstance;
    }

    public void execute(Runnable runnable) {
        execute(runnable, Thread.NORM_PRIORITY);
    }

    /**
     * Runs the job with the given java.lang.Thread priority (1-10).
     */
    public void execute(final Runnable runnable, final int priority) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                int old = thread.getPriority();
                // A priority outside Thread.MIN_PRIORITY to MAX_PRIORITY makes this throw
                // IllegalArgumentException, and the job does not run.
                thread.setPriority(priority);
                try {
                    runnable.run();
                } finally {
                    // Pool threads are reused, so restoring the old priority keeps the next job
                    // from inheriting this one's.
                    thread.setPriority(old);
                }
            }
        });
    }
}
