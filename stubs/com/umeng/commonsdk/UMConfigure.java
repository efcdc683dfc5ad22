// Stand-in for the Umeng common SDK (com.umeng.commonsdk): keeps whether the app configured it;
// the push agent registers only after init. Nothing is sent or logged here, so the encryption and
// log settings change nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String sPushSecret;

    public static void init(Context context, int deviceType, String pushSecret) {
        sPushSecret = pushSecret;
    }

    public static void setEncryptEnabled(boolean enabled) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static boolean isInit() {
        return sPushSecret != null;
    }
}
