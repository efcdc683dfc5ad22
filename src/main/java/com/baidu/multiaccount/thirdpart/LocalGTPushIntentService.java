/*
 * Receives callbacks from the push SDK's GTIntentService and turns two of them into events sent
 * through TechainReportUtils.sendEventUDC. A pass-through message with a non-null payload is sent
 * as text under code "5". An online-state change that reports online is sent as code "4",
 * throttled through a last-report time kept by TechainReportUtils. The remaining callbacks do
 * nothing.
 */
package com.baidu.multiaccount.thirdpart;

import android.app.AlarmManager;
import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.HashMap;
import java.util.Map;

public class LocalGTPushIntentService extends GTIntentService {
    private static final String TAG = LocalGTPushIntentService.class.getSimpleName();

    private static final boolean DEBUG = false;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            // Decodes the bytes with the platform default charset, which is UTF-8 on Android.
            String jsonStr = new String(payload);
            Map<String, Object> params = new HashMap<String, Object>();
            // Key "0" holds the event code and key "1" the message text. The same layout is used
            // by the JPush receiver with codes "3" and "2".
            params.put("0", "5");
            params.put("1", jsonStr);

            TechainReportUtils.sendEventUDC(context, params);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        // The stored time gates the code "4" report. Only this method reads or writes it here.
        long lastReportTime = TechainReportUtils.getLastGTpushReportTime(context);
        long diff = System.currentTimeMillis() - lastReportTime;

        // report at most once a day
        boolean need2Report = false;
        // A negative diff, from a clock set back, never reports.
        if (diff > AlarmManager.INTERVAL_DAY) {
            need2Report = true;
        }
        if (online && need2Report) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("0", "4");

            TechainReportUtils.sendEventUDC(context, params);

            // The timestamp is written only after a report is sent. Offline callbacks and
            // callbacks inside the one-day window therefore do not push the window forward.
            TechainReportUtils.setLastGTpushReportTime(context, System.currentTimeMillis());
        }
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

}
