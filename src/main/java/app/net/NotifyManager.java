/*
 * Singleton that polls the notify endpoint on an alarm. start compares the stored next_time with
 * now: a past or missing time runs a check, and a future one re-arms the alarm. Each outcome
 * checkNotify handles saves a new next_time and arms the alarm action, either at the server's
 * delay or four hours later; a positive total is broadcast as an update count.
 */
package app.net;

import android.content.Context;
import android.content.Intent;

import java.net.URI;

import org.json.JSONObject;

public class NotifyManager extends BaseNotifier {
	/**
	 * Volatile so the double-checked creation in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile NotifyManager instance;

	private AlarmScheduler alarmScheduler = null;

	private ConfigCache configCache = null;


	public static NotifyManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NotifyManager.class) {
				if (instance == null) {
					instance = new NotifyManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private NotifyManager(Context context) {
		super(context);

		configCache = ConfigCache.getInstance(context);
		alarmScheduler = new AlarmScheduler(context);
	}

	
	public void scheduleAlarm(long triggerAtMillis, String intentName) {
		alarmScheduler.setAlarm(triggerAtMillis, intentName);
	}

	private void checkNotify() {
		URI uri = NotifyUrlBuilder.buildNotifyUri(context, feedbackUrl);
		Logger.debug("checkNotify uri " + uri);
		if(NetUtil.isNetworkAvailable(context) && uri != null ) {
			// modifiedTime 0 sends no If-Modified-Since, so each check asks for a full reply.
			HttpRequester.fetch(context, 77829, uri, 0, new HttpRequester.ResponseCallback() {

				@Override
				public void onResponse(JSONObject respJSON, long lastModified) {
					NotifyInfo notifyInfo = null;
					try {
						// Any other errcode, a null reply or a parse exception leaves notifyInfo
						// null, which takes the four-hour path below.
						if (respJSON != null && ResponseParser.getErrorCode(respJSON) == 200) {
							notifyInfo = ResponseParser.parseNotifyInfo(respJSON);
						}
					} catch (Exception e){
						if (ServerConfig.debug) {
							e.printStackTrace();
						}			
					}

					if (notifyInfo != null) {						
						if (notifyInfo.getNextTime() > 0) {
							// Example: nextreqtime 30 becomes 1,800,000 ms, so the alarm fires 30
							// minutes from now. The absolute time is stored so a later start
							// re-arms it instead of checking early.
							long nextAlarmTime = System.currentTimeMillis() + notifyInfo.getNextTime();
							PrefUtils.putLong(context, "next_time", nextAlarmTime);
							scheduleAlarm(nextAlarmTime, NotifyActions.alarmAction);
							Logger.debug( " set Notify alarm time is " + notifyInfo.getNextTime() + " log totoal "+notifyInfo.getTotal());
						} else { // no next request time given: check again in 4 hours
							long nextAlarmTime = System.currentTimeMillis() + 4*3600*1000;
							PrefUtils.putLong(context, "next_time", nextAlarmTime);
							scheduleAlarm(nextAlarmTime, NotifyActions.alarmAction);
						}

						if (notifyInfo.getTotal() > 0) {
							Intent intent = new Intent(NotifyActions.updateAction);
							intent.putExtra("update_number", notifyInfo.getTotal());
							context.sendBroadcast(intent);
						}
					} else {
						PrefUtils.putLong(context, "next_time", System.currentTimeMillis() + 4*3600*1000);
						scheduleAlarm(System.currentTimeMillis() + 4*3600*1000, NotifyActions.alarmAction);
						Logger.debug( " set Notify alarm next time  4 hours later");
					}
				}
			});
		} else {
			PrefUtils.putLong(context, "next_time", System.currentTimeMillis() + 4*3600*1000);
			scheduleAlarm(System.currentTimeMillis() + 4*3600*1000, NotifyActions.alarmAction);
			if (ServerConfig.debug) {
				Logger.debug( "set Notify alarm next time 4 hours later");
			}
		}
	}

    public void start( Context context ) {
    	// The default of -1 is always in the past, so the first run checks at once.
    	long nextTime = PrefUtils.getLong(context, "next_time", -1l);
    	if (nextTime < System.currentTimeMillis()) {
    		checkNotify();
    	} else {
    		// AlarmScheduler skips this if an alarm it set is still pending at or before nextTime.
    		scheduleAlarm(nextTime, NotifyActions.alarmAction);
    	}
    }

}
