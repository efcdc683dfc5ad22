// Stand-in for the Tencent XG push SDK: its settings. No XG server issues a token here, so there
// is none; nothing is logged, so the debug setting changes nothing.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }

    public static String getToken(Context context) {
        return null;
    }
}
