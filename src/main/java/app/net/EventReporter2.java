package app.net;

import android.content.Context;

import org.json.JSONObject;

import ma.net.StatisticsLib;

/**
 * App-wide front of the statistics library. Events go through the host callbacks given to
 * StatisticsLib.init; nothing is recorded before that.
 */
public class EventReporter2 {

    /**
     * Reports an app start.
     */
    public static void report() {
        StatisticsConfig config = StatisticsLib.getConfig();
        if (config != null) {
            config.reportStart();
        }
    }

    public static void report(String category, String action, Number value) {
        StatisticsConfig config = StatisticsLib.getConfig();
        if (config != null) {
            config.reportEvent(category, action, value);
        }
    }

    public static void reportValue(String category, String action, Number value) {
        report(category, action, value);
    }

    public static void reportEvent(String category, String action, Number value) {
        report(category, action, value);
    }

    public static void report(String eventId, JSONObject data) {
        StatisticsConfig config = StatisticsLib.getConfig();
        if (config != null) {
            config.reportJson(eventId, data);
        }
    }

    public static void reportJson(String eventId, JSONObject data) {
        report(eventId, data);
    }

    /**
     * Uploads the recorded events now, in one request.
     */
    public static void flush() {
        Context context = AppContextHolder.getContext();
        if (StatisticsLib.getConfig() != null && context != null) {
            StatsCore.getInstance(context).upload();
        }
    }

    /**
     * Lets the upload thread go once its queued uploads are done.
     */
    public static void release() {
        Context context = AppContextHolder.getContext();
        if (StatisticsLib.getConfig() != null && context != null) {
            StatsCore.getInstance(context).release();
        }
    }
}
