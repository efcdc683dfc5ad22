/*
 * Broadcast receiver that hands every intent it gets, with its context, to the shared
 * UpdateManager instance's network-change handler.
 */
package com.baidu.multiaccount.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.net.UpdateManager;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkChangeReceiver";

    private static final boolean DEBUG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateManager.getInstance(context).onNetworkChanged(context, intent);
    }

}
