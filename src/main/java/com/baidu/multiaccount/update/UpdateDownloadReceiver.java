/*
 * Broadcast receiver that converts download-progress broadcasts into percentages for an
 * IUpdateProgress callback. Start, progress and complete broadcasts are told apart by their method
 * extra. Each one computes or reuses a percent and passes it to updateNotification, which stores
 * it as the last known percent. That stored percent fills in when a progress broadcast lacks
 * sizes, and it is the value reported on a failed completion.
 */
package com.baidu.multiaccount.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.multiaccount.utils.LogHelper;

import app.net.IntentExtras;
import app.net.UpdateActions;

public class UpdateDownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "Update";

    private static final boolean DEBUG = false;

    private IUpdateProgress mUpdateProgress;

    /**
     * Last percent passed on; one instance keeps it across broadcasts for as long as it stays
     * registered.
     */
    private int mPercent = 0;

    public UpdateDownloadReceiver(IUpdateProgress callBack) {
        mUpdateProgress = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (UpdateActions.DOWNLOAD_PROGRESS.equals(action)) {
            String method = IntentExtras.getString(intent, "extra-method");
            if ("method-start".equals(method)) {
                onDownloadStart(context, intent);
            } else if ("method-progress".equals(method)) {
                onUpdateProgress(context, intent);
            } else if ("method-complete".equals(method)) {
                onDownloadComplete(context, intent);
            }
        }
    }

    private void onDownloadStart(Context context, Intent intent) {
        String filename = IntentExtras.getString(intent, "extra-filename");

        long bytesSoFar = IntentExtras.getLong(intent, "extra-bytesSoFar", 0L);
        long totalSize = IntentExtras.getLong(intent, "extra-file-size", 0L);

        int percent = 0;
        if (totalSize > 0) {
            // Multiplying by 100 in long arithmetic before dividing keeps precision; for example,
            // 2,500,000 of 10,000,000 bytes gives 25. A zero or missing total leaves the percent
            // at 0.
            percent = (int) ((bytesSoFar * 100L) / totalSize);
        }

        updateNotification(context, percent, false, false, 0);
    }

    private void onUpdateProgress(Context context, Intent intent) {
        long bytesSoFar = IntentExtras.getLong(intent, "extra-bytesSoFar", 0L);
        long totalSize = IntentExtras.getLong(intent, "extra-file-size", 0L);

        int percent = mPercent;
        // Without both sizes, the previous percent is repeated rather than dropping to 0.
        if (totalSize > 0 && bytesSoFar > 0) {
            percent = (int) ((bytesSoFar * 100L) / totalSize);
        }

        updateNotification(context, percent, false, false, 0);
    }

    private void onDownloadComplete(Context context, Intent intent) {
        String filename = IntentExtras.getString(intent, "extra-filename");

        // Missing extras default to failure and a result of 0.
        boolean success = IntentExtras.getBoolean(intent, "extra_success", false);
        int retryAfter = IntentExtras.getInt(intent, "extra-retry-after", 0);
        String uri = IntentExtras.getString(intent, "extra-new-uri");
        int result = IntentExtras.getInt(intent, "extra-result", 0);

        LogHelper.d(TAG, "Download complete with result: " + result);

        updateNotification(context, mPercent, true, success, result);
    }

    private void updateNotification(Context context, int percent, boolean complete,
                                    boolean success, int result) {
        mPercent = percent;
        // The callback asks for the install on a success, and tells of a failure.
        if (complete && success) {
            // A successful completion is always reported as 100 percent, even when the last
            // progress broadcast was lower.
            mUpdateProgress.setUpdateProgress(100, complete, success, result);
        } else {
            mUpdateProgress.setUpdateProgress(mPercent, complete, success, result);
        }
    }

}
