/*
 * A lazily created singleton that queues network tasks on two background HandlerThreads, one
 * labelled priority and one normal. The enqueue methods build a DownloadInfo from their arguments,
 * wrap it in a RequestTask and post it, optionally after a delay. postSync instead posts a
 * PostTask and blocks the caller until its callback fires or a timeout passes.
 */
package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RequestManager {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile RequestManager instance;

    private final Handler priorityHandler;
    private final Handler normalHandler;

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    private RequestManager() {
        // The thread priorities are 7 for the priority thread and 8 for the normal thread, on
        // Java's 1 to 10 scale.
        priorityHandler = createHandler("priority_thread", 7);
        normalHandler = createHandler("normal_thread", 8);
    }

    /**
     * Starts the thread before asking for its looper, because a HandlerThread's looper exists only
     * after start.
     */
    private Handler createHandler(String name, int priority) {
        HandlerThread thread = new HandlerThread(name);
        thread.setPriority(priority);
        thread.start();
        return new Handler(getLooper(thread));
    }

    /**
     * The post helpers synchronize on the manager. Each Task is posted as a Runnable and runs in
     * order on its handler's thread.
     */
    private synchronized void postPriorityDelayed(Task task, long delay) {
        priorityHandler.postDelayed(task, delay);
    }

    private synchronized void postNormal(Task task) {
        normalHandler.post(task);
    }

    private synchronized void postNormalDelayed(Task task, long delay) {
        normalHandler.postDelayed(task, delay);
    }

    private Looper getLooper(HandlerThread thread) {
        return thread.getLooper();
    }

    public void enqueueRequest(Context context, int requestType, String url, List<String> headerNames,
                               Map<String, List<String>> headerValues, Map<String, String> headers,
                               DownloadCallback callback) {
        DownloadInfo info = new DownloadInfo(url);
        info.headerNames = headerNames;
        info.headerValues = headerValues;
        info.headers = headers;
        info.requestType = requestType;
        info.networkType = -1;
        // Request tasks built here always go to the normal queue with no delay.
        postNormal(new RequestTask(context, info, callback));
    }

    public DownloadTask enqueueDelayed(Context context, int requestType, String url, String tag,
                                       String filePath, long bodyLength, int networkType,
                                       DownloadCallback callback, boolean highPriority, long delay) {
        DownloadInfo info = new DownloadInfo(url, filePath);
        info.bodyLength = bodyLength;
        info.requestType = requestType;
        info.tag = tag;
        info.networkType = networkType;
        RequestTask task = new RequestTask(context, info, callback);

        // highPriority only chooses the thread; the delay applies on either queue.
        if (highPriority) {
            postPriorityDelayed(task, delay);
        } else {
            postNormalDelayed(task, delay);
        }
        return task;
    }

    public DownloadTask enqueue(Context context, int requestType, String url, String tag,
                                DownloadCallback callback, boolean highPriority) {
        DownloadInfo info = new DownloadInfo(url);
        info.requestType = requestType;
        info.tag = tag;
        info.networkType = -1;

        RequestTask task = new RequestTask(context, info, callback);
        if (highPriority) {
            // The priority queue has no undelayed helper, so a zero delay is passed.
            postPriorityDelayed(task, 0);
        } else {
            postNormal(task);
        }
        return task;
    }

    public int postSync(Context context, int requestType, String url, byte[] body,
                        Map<String, String> headers, String tag) {
        DownloadInfo info = new DownloadInfo(url);
        info.headers = headers;
        info.requestType = requestType;
        info.tag = tag;
        info.retryable = false;
        info.networkType = -1;

        final CountDownLatch latch = new CountDownLatch(1);
        final int[] result = new int[1];
        // The callback copies the final status into a one-element array and releases the latch.
        // onStart and onProgress do nothing.
        PostTask task = new PostTask(context, body, info, new DownloadCallback() {
            @Override
            public void onStart(Context ctx, DownloadInfo requestInfo, long total) {
            }

            @Override
            public void onProgress(Context ctx, DownloadInfo requestInfo, long current) {
            }

            @Override
            public void onComplete(Context ctx, DownloadInfo requestInfo, byte[] response) {
                result[0] = requestInfo.statusCode;
                latch.countDown();
            }
        });
        // Runs on the normal thread. Calling postSync from that thread would stall until the
        // timeout, because the task cannot start while the caller waits.
        postNormal(task);

        try {
            // Without a callback, await returns false after 60 seconds. That result is ignored, so
            // a timeout returns result[0], which is still 0.
            latch.await(60, TimeUnit.SECONDS);
            return result[0];
        } catch (InterruptedException ignored) {
        }
        // Only an interrupt while waiting reaches this line, and it returns 195.
        return 195;
    }
}
