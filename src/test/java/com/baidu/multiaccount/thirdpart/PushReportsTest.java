/*
 * Checks which push-channel events reach the Techain report queue file and how often. Messages are
 * reported every time with their content, while connection or online events are reported at most
 * once a day. Broadcasts go through the registered receivers, and the main looper is idled after
 * each so they run before the queue file is read. The static reports helper is also used by other
 * test classes, which clear the same file themselves.
 */
package com.baidu.multiaccount.thirdpart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.multiaccount.utils.Constants;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.net.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class PushReportsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void init() {
        AppContextHolder.init(app);
        // What the application's own start-up reported, and when, is not this test's.
        app.deleteFile("techain_report_queue");
        // Zero puts the last connection report far in the past, so the first connection event in
        // each test is reported.
        TechainReportUtils.setLastJpushReportTime(app, 0L);
    }

    /**
     * The Module_section of each event the Techain report queue holds, oldest first; its
     * Common_section carries the app key and the log id.
     */
    public static List<JSONObject> reports(Context context) throws Exception {
        List<JSONObject> modules = new ArrayList<>();
        // The queue holds one JSON event per line in the app's files directory. With no file,
        // nothing was reported and an empty list comes back.
        File queue = new File(context.getFilesDir(), "techain_report_queue");
        if (queue.exists()) {
            for (String line : Files.readAllLines(queue.toPath(), StandardCharsets.UTF_8)) {
                JSONObject event = new JSONObject(line);
                // Every event is checked for the app key and the fixed value under key 10, so any
                // caller of this helper asserts both as well.
                assertEquals(Constants.TECHAIN_APPKEY, event.getJSONObject("Common_section").getString("3"));
                assertEquals("1025115", event.getJSONObject("Common_section").getString("10"));
                modules.add(event.getJSONObject("Module_section"));
            }
        }
        return modules;
    }

    private static String codes(List<JSONObject> reports) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject module : reports) {
            // Each module becomes its code, followed by a colon and field 1 when that field
            // exists, joined by spaces. For example, a message with content hello reads 3:hello
            // and a bare connection event reads 2.
            sb.append(module.optString("0")).append(module.has("1") ? ":" + module.optString("1") : "").append(' ');
        }
        return sb.toString().trim();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery, so idling the main looper runs the receivers before
        // the caller inspects the queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void jpushMessageEveryTimeConnectionOnceADay() throws Exception {
        broadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", "hello"));
        Intent connected = new Intent("cn.jpush.android.intent.CONNECTION").putExtra("cn.jpush.android.CONNECTION_CHANGE", true);
        broadcast(connected);
        // The repeated connected broadcast and the disconnected one add nothing, so only a single
        // 2 follows the message.
        broadcast(connected);
        broadcast(new Intent("cn.jpush.android.intent.CONNECTION").putExtra("cn.jpush.android.CONNECTION_CHANGE", false));
        assertEquals("3:hello 2", codes(reports(app)));

        // A day after the last report the connection is reported again.
        TechainReportUtils.setLastJpushReportTime(app, System.currentTimeMillis() - 86400001L);
        broadcast(connected);
        assertEquals("3:hello 2 2", codes(reports(app)));
    }

    @Test
    public void techainConnectionOnceADayMessageWithItsContent() throws Exception {
        Bundle connection = new Bundle();
        connection.putInt("event_type", 2);
        connection.putBoolean("conn_status", true);
        Intent connected = new Intent("com.baidu.techain.push.action.PUSH_EVENT").putExtras(connection);
        broadcast(connected);
        // The second connection event is again suppressed. The event_type 3 message that follows
        // reports code 7 with its raw JSON content, after the single 6.
        broadcast(connected);
        Bundle message = new Bundle();
        message.putInt("event_type", 3);
        message.putString("content", "{\"k\":1}");
        broadcast(new Intent("com.baidu.techain.push.action.PUSH_EVENT").putExtras(message));
        assertEquals("6 7:{\"k\":1}", codes(reports(app)));
    }

    @Test
    public void getuiPayloadEveryTimeOnlineOnceADay() throws Exception {
        Intent payload = new Intent(app, LocalGTPushIntentService.class).putExtra("payload", "data".getBytes(StandardCharsets.UTF_8));
        // Each start builds a new service instance. Because only one 4 appears for the two online
        // starts, the once-a-day rule cannot rest on the instance's own fields.
        Robolectric.buildService(LocalGTPushIntentService.class, payload).create().startCommand(0, 1);
        Intent online = new Intent(app, LocalGTPushIntentService.class).putExtra("online", true);
        Robolectric.buildService(LocalGTPushIntentService.class, online).create().startCommand(0, 2);
        Robolectric.buildService(LocalGTPushIntentService.class, online).create().startCommand(0, 3);
        assertEquals("5:data 4", codes(reports(app)));
    }

    @Test
    public void umengNotificationAndCustomMessagesReportTheirCustomPart() throws Exception {
        UMessage notification = new UMessage();
        notification.custom = "n";
        UMessage custom = new UMessage();
        custom.display_type = UMessage.DISPLAY_TYPE_CUSTOM;
        custom.custom = "c";
        LocalUmengMessageHandler handler = new LocalUmengMessageHandler();
        handler.handleMessage(app, notification);
        handler.handleMessage(app, custom);
        // A default notification and a custom-display message both report code 9 with their custom
        // field.
        assertEquals("9:n 9:c", codes(reports(app)));
    }
}
