// Stand-in for the Baidu assistant update SDK (com.baidu.aiupdatesdk), which asks the Baidu app
// assistant for a newer build of this app and downloads it there. No assistant is present here:
// a check finds no update and a download request does nothing.
package com.baidu.aiupdatesdk;

import android.content.Context;

public class AIUpdateSDK {

    public static void updateCheck(Context context, CheckUpdateCallback callback) {
        callback.onCheckUpdateCallback(null);
    }

    public static void updateDownload(Context context) {
    }
}
