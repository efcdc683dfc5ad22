package app.net;

import android.content.Context;

/**
 * Called on the request thread. onComplete comes once for every outcome; data is null on failure
 * and for downloads into a file.
 */
public interface DownloadCallback {
    void onStart(Context context, DownloadInfo info, long startingPoint);

    void onProgress(Context context, DownloadInfo info, long bytesSoFar);

    void onComplete(Context context, DownloadInfo info, byte[] data);
}
