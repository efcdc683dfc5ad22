/*
 * Schedules one alarm five minutes after the first init broadcast, and starts the NotifyManager
 * when that alarm broadcast arrives.
 */
package com.daldato.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.net.Logger;
import app.net.NotifyActions;
import app.net.NotifyManager;
import app.net.PrefUtils;
import app.net.ServerConfig;

public class DXFBReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (ServerConfig.debug) {
            Logger.debug(" Receiver get action " + action);
        }

        if (NotifyActions.initAction.equals(action)) {
            // A stored value below zero, including the -1 default for a missing key, means no
            // alarm has been scheduled yet. The key then receives the alarm time, not the launch
            // time, so later init broadcasts do nothing.
            long firstLaunchTime = PrefUtils.getLong(context, "first_launch", -1L);
            if (firstLaunchTime < 0) {
                // 5 * 60 * 1000L is 300000 ms, five minutes past now; the L keeps the sum in long
                // arithmetic.
                long firstAlarmTime = System.currentTimeMillis() + 5 * 60 * 1000L;
                NotifyManager.getInstance(context).scheduleAlarm(firstAlarmTime, NotifyActions.alarmAction);
                PrefUtils.putLong(context, "first_launch", firstAlarmTime);
            }
        }

        if (NotifyActions.alarmAction.equals(action)) {
            NotifyManager.getInstance(context).start(context);
        }

    }
}
