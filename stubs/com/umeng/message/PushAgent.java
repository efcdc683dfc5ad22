// Stand-in for the Umeng push SDK: keeps the app's message handler. No Umeng push server can be
// reached here, so a registration never gets a device token and fails.
package com.umeng.message;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class PushAgent {
    private static final PushAgent sInstance = new PushAgent();

    private UmengMessageHandler mMessageHandler;

    public static PushAgent getInstance(Context context) {
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (!UMConfigure.isInit()) {
            callback.onFailure("-1", "UMConfigure.init has not been called");
        } else {
            callback.onFailure("-2", "push server not reachable");
        }
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }
}
