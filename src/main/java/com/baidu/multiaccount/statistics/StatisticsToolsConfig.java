/*
 * Implements StatisticsConfig by forwarding each report to the shared StatsLibWrapper, which it
 * fetches with the stored Application on every call. reportJson maps onto the wrapper's JSON
 * overload of reportEvent. The first call creates the wrapper, which also schedules the alive
 * alarm.
 */
package com.baidu.multiaccount.statistics;

import android.app.Application;

import app.net.StatisticsConfig;

import org.json.JSONObject;

public class StatisticsToolsConfig implements StatisticsConfig {
    private Application mApp;

    public StatisticsToolsConfig(Application app) {
        mApp = app;
    }

    @Override
    public void reportStart() {
        StatsLibWrapper.getInstance(mApp).reportStart();
    }

    @Override
    public void reportAlive() {
        StatsLibWrapper.getInstance(mApp).reportAlive();
    }

    /**
     * Only degrees 1 to 4 are accepted. Any other value makes the wrapper throw a
     * RuntimeException.
     */
    public void reportUserActiveDegree(int activeDegree) {
        StatsLibWrapper.getInstance(mApp).reportUserActiveDegree(activeDegree);
    }

    @Override
    public void reportEvent(String cat, String act, Number val) {
        StatsLibWrapper.getInstance(mApp).reportEvent(cat, act, val);
    }

    @Override
    public void reportJson(String eventId, JSONObject obj) {
        StatsLibWrapper.getInstance(mApp).reportEvent(eventId, obj);
    }

    public void reportAppInfo(String action, JSONObject obj, int flags) {
        StatsLibWrapper.getInstance(mApp).reportAppInfo(action, obj, flags);
    }
}
