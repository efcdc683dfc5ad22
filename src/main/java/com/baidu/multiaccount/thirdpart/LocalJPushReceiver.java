/*
 * Turns JPush broadcast intents into events sent through TechainReportUtils.sendEventUDC. A
 * MESSAGE_RECEIVED intent sends code "3" with the message text. A CONNECTION intent that reports
 * connected sends code "2", but only if more than a day has passed since the stored JPush report
 * time; that time is then renewed. Intents with any other action are ignored. printBundle formats
 * every extra of a bundle as readable "key, value" lines.
 */
package com.baidu.multiaccount.thirdpart;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalJPushReceiver extends BroadcastReceiver {
    private static final boolean DEBUG = false;
    private static final String TAG = LocalJPushReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is swallowed so that a bad broadcast cannot crash the receiver. One
        // example is a null extras bundle, which makes bundle.getString throw.
        try {
            Bundle bundle = intent.getExtras();

            if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                String message = bundle.getString("cn.jpush.android.MESSAGE");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("0", "3");
                // If the extra is absent, getString returns null and the null is still sent under
                // key "1".
                params.put("1", message);
                TechainReportUtils.sendEventUDC(context, params);
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // A missing extra defaults to false, so no connection report is made.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);

                long lastReportTime = TechainReportUtils.getLastJpushReportTime(context);
                long diff = System.currentTimeMillis() - lastReportTime;

                // report at most once a day
                boolean need2Report = false;
                // The test is strict, so a gap of exactly INTERVAL_DAY does not report. A negative
                // gap from a clock set back does not report either.
                if (diff > AlarmManager.INTERVAL_DAY) {
                    need2Report = true;
                }
                if (connected && need2Report) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("0", "2");
                    TechainReportUtils.sendEventUDC(context, params);

                    // The time is saved only after sending. Disconnect events therefore never
                    // reset the daily window.
                    TechainReportUtils.setLastJpushReportTime(context, System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes one "\nkey:..., value:..." line per key. NOTIFICATION_ID is read with getInt and
     * CONNECTION_CHANGE with getBoolean, because getString returns null for non-string values.
     * Every other key goes through getString, so any remaining non-string value prints as "null".
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // A missing or empty EXTRA string adds no line at all.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    continue;
                }
                // EXTRA is expanded into one line per JSON field, e.g. {"a":1} gives
                // "key:cn.jpush.android.EXTRA, value: [a - 1]". Malformed JSON throws in the
                // constructor before anything is appended, so it adds nothing.
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
