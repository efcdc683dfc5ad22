package com.baidu.multiaccount.notificationstorage.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.baidu.multiaccount.R;

import java.util.Calendar;

/**
 * Time labels of stored notifications: the time alone for today, "yesterday" with the time, else
 * the date with the time.
 */
public class DateTimeUtils {

    public static String getFormatTime(Context context, long millis) {
        String time = DateFormat.getTimeFormat(context).format(millis);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (millis >= day.getTimeInMillis()) {
            return time;
        }
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (millis >= day.getTimeInMillis()) {
            return context.getString(R.string.noti_time_yesterday, time);
        }
        return DateFormat.format("MM-dd", millis) + " " + time;
    }
}
