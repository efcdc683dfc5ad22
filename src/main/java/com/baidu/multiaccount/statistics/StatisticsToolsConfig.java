package com.baidu.multiaccount.statistics;

import android.app.Application;

import app.net.qs;

import org.json.JSONObject;

/**
 * Each callback forwards to the shared StatsLibWrapper, which is built from the application on
 * first use.
 */
public class StatisticsToolsConfig implements qs {
    private Application mApp;

    public StatisticsToolsConfig(Application app) {
        mApp = app;
    }

    @Override
    public void a1() {
        StatsLibWrapper.getInstance(mApp).reportStart();
    }

    @Override
    public void a2() {
        StatsLibWrapper.getInstance(mApp).reportAlive();
    }

    /**
     * activeDegree must be 1 to 4; any other value makes reportUserActiveDegree throw.
     */
    public void a3(int activeDegree) {
        StatsLibWrapper.getInstance(mApp).reportUserActiveDegree(activeDegree);
    }

    @Override
    public void a4(String cat, String act, Number val) {
        StatsLibWrapper.getInstance(mApp).reportEvent(cat, act, val);
    }

    @Override
    public void a5(String application, JSONObject obj) {
        StatsLibWrapper.getInstance(mApp).reportEvent(application, obj);
    }

    public void a6(String action, JSONObject obj, int flags) {
        StatsLibWrapper.getInstance(mApp).reportAppInfo(action, obj, flags);
    }
}
