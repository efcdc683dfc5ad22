package com.baidu.multiaccount.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * One-shot alarms that broadcast an action to this app.
 */
public class CommonAlarmUtils {

    /**
     * Broadcasts action at the wall-clock time triggerAtMillis; setting the same action again
     * replaces the earlier alarm.
     */
    public static void setAlarm(Context context, String action, long triggerAtMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);
    }
}
