package com.baidu.multiaccount.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.net.StatsAliveTick;

public class AliveReceiver extends BroadcastReceiver {
    private static final String TAG = "AliveReceiver";
    private static final boolean DEBUG = false;

    /**
     * Every broadcast triggers the same StatsAliveTick.onAlarm() call, whatever its action or extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        StatsAliveTick.onAlarm();
    }

}
