package app.net;

import android.content.Context;

/**
 * Handle of an enqueued request. A cancelled task ends with status 193.
 */
public abstract class DownloadTask extends Task {
    protected volatile boolean cancelled;

    protected DownloadTask(Context context, DownloadInfo info) {
        super(context, info);
    }

    public void cancel() {
        cancelled = true;
    }
}
