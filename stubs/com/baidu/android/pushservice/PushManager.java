// Stand-in for the Baidu cloud push SDK (com.baidu.android.pushservice): keeps whether push work
// was started and with which API key. No Baidu push server can be reached here, so no channel is
// ever bound.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static String sApiKey;

    public static void startWork(Context context, int loginType, String apiKey) {
        sApiKey = apiKey;
    }

    public static void stopWork(Context context) {
        sApiKey = null;
    }
}
