/*
 * Schedules a one-shot wall-clock alarm that broadcasts a named intent action. It remembers the
 * last trigger time it set, so a later request is skipped unless that alarm has passed or the new
 * time is earlier.
 */
package app.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class AlarmScheduler {
	private static String tag = "Alarm";

	private Context context;

	/**
	 * Zero until the first alarm is set, so the first request is always due.
	 */
	private long nextAlarmTime;

	public AlarmScheduler(Context context) {
		this.context = context;
		this.nextAlarmTime = 0;
	}

	public void setAlarm(long time, String intentName) {
		if (isDue(time)) {
			Intent intent = new Intent(intentName);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			try {
				am.set(AlarmManager.RTC, time, pendingIntent);
				if (ServerConfig.debug) {
					Logger.debug("Set Alarm " + new Date(time));
				}
				this.nextAlarmTime = time;
			} catch (Exception e) {
			}
		}
	}

	// due when the previously set alarm has passed, or the requested one comes before it
	private boolean isDue(long time) {
		long now = System.currentTimeMillis();

		return nextAlarmTime < now || time < nextAlarmTime;
	}
}
