/*
 * A lazily created, process-wide singleton that forwards statistics reports to StatsCore.
 * Double-checked locking on a volatile field yields one instance. Only the Context from the first
 * call is used, and later contexts are ignored. Construction obtains StatsCore with the
 * application context and schedules an alive alarm with argument 0.
 */
package com.baidu.multiaccount.statistics;

import android.content.Context;
import android.text.TextUtils;

import app.net.StatsCore;

import org.json.JSONObject;

public class StatsLibWrapper {
    private static final String TAG = "StatsLibWrapper";
    private static final boolean DEBUG = false;

    private StatsCore mDXCore;
    private static volatile StatsLibWrapper sInstance;

    private StatsLibWrapper(Context context) {
        // The application context is used so the singleton does not hold on to an Activity.
        mDXCore = StatsCore.getInstance(context.getApplicationContext());
        mDXCore.scheduleAliveAlarm(0);
    }

    public static StatsLibWrapper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StatsLibWrapper.class) {
                // This second check under the lock covers another thread that created the instance
                // between the first check and taking the lock.
                if (sInstance == null) {
                    sInstance = new StatsLibWrapper(context);
                }
            }
        }
        return sInstance;
    }

    public void reportAlive() {
        mDXCore.recordAlive();
    }

    public void reportStart() {
        mDXCore.recordStart();
    }

    public void reportAppInfo(String action, JSONObject obj, int condition) {
        mDXCore.recordAppInfo(action, obj, condition);
    }

    public void reportEvent(String cat, String act, Number val) {
        mDXCore.recordEvent(cat, act, val);
    }

    public void reportEvent(String eventId, JSONObject appinfo) {
        // The middle argument of recordJson is always 0 here.
        mDXCore.recordJson(eventId, 0, appinfo);
    }

    /**
     * Maps a degree to an action key and to a start or alive record. For example, degree 2 records
     * a start and then the event ("class", "act2", 1). Degree 4 records alive instead of start and
     * then ("class", "act4", 1).
     */
    public void reportUserActiveDegree(int degree) {
        String action = null;
        switch (degree) {
            case 1:
                // sInstance is the same object as this once the singleton exists, since instances
                // are only created through getInstance.
                sInstance.reportStart();
                action = StatsConstants.ST_KEY_USER_START_ONE;
                break;
            case 2:
                sInstance.reportStart();
                action = StatsConstants.ST_KEY_USER_START_TWO;
                break;
            case 3:
                sInstance.reportStart();
                action = StatsConstants.ST_KEY_USER_START_THREE;
                break;
            case 4:
                sInstance.reportAlive();
                action = StatsConstants.ST_KEY_USER_START_FOUR;
                break;
        }

        // action stays null for any degree outside 1 to 4, so the exception is thrown before anything
        // is reported.
        if (TextUtils.isEmpty(action)) {
            throw new RuntimeException("Error parameter:" + degree);
        }
        sInstance.reportEvent(StatsConstants.ST_KEY_USER_START_CATEGORY, action, 1);
    }

}
