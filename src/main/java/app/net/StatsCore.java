package app.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Core of the statistics library. Events are kept in memory and sent together, as
 * {"events":[...]}, in one POST to ServerConfig.statisticsUrl (with the common parameters);
 * a failed upload keeps them for the next one. Uploads run on the core's own thread, because
 * RequestManager.postSync blocks.
 */
public class StatsCore {
    private static final int REQUEST_TYPE_UPLOAD = 1;
    private static StatsCore sInstance;

    private final Context mContext;
    private JSONArray mEvents = new JSONArray();
    private ExecutorService mWorker;

    private StatsCore(Context context) {
        mContext = context;
    }

    public static synchronized StatsCore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatsCore(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Arms the repeating alive alarm (action "<package>.action.STATS_ALIVE", handled by the
     * host's receiver through StatsAliveTick.onAlarm) every aliveHours; 0 takes one hour.
     */
    public void scheduleAliveAlarm(int aliveHours) {
        long interval = aliveHours > 0 ? aliveHours * AlarmManager.INTERVAL_HOUR
                : AlarmManager.INTERVAL_HOUR;
        Intent intent = new Intent(mContext.getPackageName() + ".action.STATS_ALIVE");
        intent.setPackage(mContext.getPackageName());
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval,
                    interval, pendingIntent);
        } catch (Exception e) {
            Logger.error("alive alarm failed", e);
        }
    }

    /**
     * Records an app start.
     */
    public void recordStart() {
        record(newEvent("start"));
    }

    /**
     * Records an alive tick and uploads what is recorded.
     */
    public void recordAlive() {
        record(newEvent("alive"));
        upload();
    }

    public void recordEvent(String category, String action, Number value) {
        JSONObject event = newEvent("event");
        put(event, "cat", category);
        put(event, "act", action);
        put(event, "val", value);
        record(event);
    }

    public void recordJson(String eventId, int flags, JSONObject data) {
        record(newEvent("json", eventId, flags, data));
    }

    public void recordAppInfo(String action, JSONObject data, int condition) {
        record(newEvent("info", action, condition, data));
    }

    /**
     * Sends every event recorded by the time the upload thread gets to it, in one request.
     */
    public synchronized void upload() {
        if (mWorker == null) {
            mWorker = Executors.newSingleThreadExecutor();
        }
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                send();
            }
        });
    }

    /**
     * Ends the upload thread once its queued uploads are done; the next upload starts a new one.
     */
    public synchronized void release() {
        if (mWorker != null) {
            mWorker.shutdown();
            mWorker = null;
        }
    }

    private void send() {
        JSONArray batch;
        synchronized (this) {
            if (mEvents.length() == 0) {
                return;
            }
            batch = mEvents;
            mEvents = new JSONArray();
        }
        int status = 0;
        try {
            byte[] body = new JSONObject().put("events", batch).toString().getBytes("UTF-8");
            HashMap<String, String> query = new LinkedHashMap<String, String>();
            query.put("sv", StatsVersion.getStatsVersion());
            String url = UrlUtils.buildUrl(mContext, ServerConfig.statisticsUrl,
                    NetUtil.encodeParams(query, "UTF-8"));
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            status = RequestManager.getInstance().postSync(mContext, REQUEST_TYPE_UPLOAD, url, body,
                    headers, "stats");
        } catch (Exception e) {
            Logger.error("stats upload failed", e);
        }
        if (status != 200) {
            synchronized (this) {
                JSONArray events = new JSONArray();
                for (int i = 0; i < batch.length(); i++) {
                    events.put(batch.opt(i));
                }
                for (int i = 0; i < mEvents.length(); i++) {
                    events.put(mEvents.opt(i));
                }
                mEvents = events;
            }
        }
    }

    private synchronized void record(JSONObject event) {
        mEvents.put(event);
    }

    private static JSONObject newEvent(String type) {
        JSONObject event = new JSONObject();
        put(event, "type", type);
        put(event, "ts", System.currentTimeMillis());
        return event;
    }

    private static JSONObject newEvent(String type, String id, int flags, JSONObject data) {
        JSONObject event = newEvent(type);
        put(event, "id", id);
        put(event, "flags", flags);
        put(event, "data", data);
        return event;
    }

    private static void put(JSONObject event, String key, Object value) {
        try {
            event.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
