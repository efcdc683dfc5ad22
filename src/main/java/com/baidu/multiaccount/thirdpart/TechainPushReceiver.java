/*
 * Listens for broadcasts carrying the Techain push action and turns two event types from the
 * intent extras into reports through TechainReportUtils. A connected-channel event is reported at
 * most once a day, and a received message has its content reported every time. Other actions,
 * missing extras and unknown event types produce nothing.
 */
package com.baidu.multiaccount.thirdpart;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class TechainPushReceiver extends BroadcastReceiver {

    private static final String TAG = "TechainPushReceiver";
    private static final boolean DEBUG = false;

    private static final String PUSH_ACTION  = "com.baidu.techain.push.action.PUSH_EVENT";
    private static final int TYPE_CONNECTION = 2;
    private static final int TYPE_MESSAGE_RECEIVED = 3;


    public TechainPushReceiver() {
    }

    /**
     * Copies the pairs into a map, where a later pair with the same key overwrites an earlier one,
     * and sends the map as a single event.
     */
    @SafeVarargs
    private final void reportData(Context context, Pair<String, Object>... params) {
        Map<String, Object> map = new HashMap<>();
        for (Pair<String, Object> pair : params) {
            map.put(pair.first, pair.second);
        }
        TechainReportUtils.sendEventUDC(context, map);
    }

    // 如果用户消息通道连接，需要上报（每天最多一次）
    // 如果接收消息，需要上报消息具体内容
    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts with any other action are ignored.
        if (PUSH_ACTION.equals(intent.getAction())) {

            Bundle data = intent.getExtras();

            if (data != null) {
                // If the key is absent, the default of -1 is used; it falls to the default branch
                // and nothing is reported.
                int type = data.getInt("event_type", -1);

                switch (type) {
                    case TYPE_CONNECTION:
                        boolean connected = data.getBoolean("conn_status");
                        // A report is sent only when connected is true and more than
                        // AlarmManager.INTERVAL_DAY has passed since the stored time. On first run
                        // the stored default of 0 always passes. For example, after a report at
                        // 10:00, the next one waits until more than 24 hours later. The timestamp
                        // is written only after a report has been sent.
                        if (connected) {
                            // 用户消息通道连接
                            if (System.currentTimeMillis() - TechainReportUtils.getLastTechainReportTime(context) > AlarmManager.INTERVAL_DAY) {
                                reportData(context, new Pair<String, Object>(TechainReportUtils.KEY_TYPE, TechainReportUtils.KEY_TECHAIN_BINDED));
                                TechainReportUtils.setLastTechainReportTime(context, System.currentTimeMillis());
                            }
                        }
                        break;
                    case TYPE_MESSAGE_RECEIVED:
                        String pkg = data.getString("id");
                        String msg = data.getString("description");
                        String msgContent = data.getString("content");

                        reportData(context,
                                new Pair<String, Object>(TechainReportUtils.KEY_TYPE, TechainReportUtils.KEY_TECHAIN_CONTENT),
                                new Pair<String, Object>(TechainReportUtils.KEY_CONTENT, msgContent)
                        );

                        break;
                    default:
                        // do nothing
                        break;
                }
            }
        }
    }
}
