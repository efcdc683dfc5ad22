// Stand-in for the Tencent XG push SDK: keeps the account bound to this device ("*" unbinds it).
// No XG server can be reached here, so a device registration fails and no token is issued.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    private static String sAccount;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onFail(null, -1, "push server not reachable");
    }

    public static void registerPush(Context context, String account) {
        sAccount = "*".equals(account) ? null : account;
    }
}
