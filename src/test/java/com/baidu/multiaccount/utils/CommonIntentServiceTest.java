/*
 * Runs a clone's notification through the whole path: notification builds it, and post hands it to
 * NotificationBroadcaster and runs the service intent that call started through a new
 * CommonIntentService. The test then checks the rows in the notification database and the first
 * broadcast sent. Last, it checks that switching storage off for the package empties the database.
 */
package com.baidu.multiaccount.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.baidu.multiaccount.notificationstorage.bean.NotifyDataItem;
import com.baidu.multiaccount.notificationstorage.db.NotifyDataDBUtils;
import com.baidu.multiaccount.notificationstorage.utils.NotificationStorageConfig;
import com.baidu.multiaccount.notificationstorage.utils.NotifyConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.hook.NotificationBroadcaster;

@RunWith(RobolectricTestRunner.class)
public class CommonIntentServiceTest {

    private static final String PKG = "com.tencent.mm";

    private static Notification notification(Application app, String title, boolean ongoing) {
        PendingIntent open = PendingIntent.getActivity(app, 0,
                new Intent(Intent.ACTION_VIEW).setPackage(PKG), PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(app).setContentTitle(title).setContentText("hello")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setOngoing(ongoing)
                .setWhen(System.currentTimeMillis()).setContentIntent(open).build();
    }

    private static void post(Application app, int id, Notification n) {
        NotificationBroadcaster.sendNotificationBroadcast(app, id, PKG + "@10001", PKG, n);
        // The broadcaster is expected to start a service. The test takes that intent from the
        // application shadow and calls onHandleIntent itself, so the work runs synchronously on
        // the test thread.
        Intent sent = shadowOf(app).getNextStartedService();
        CommonIntentService service = Robolectric.buildService(CommonIntentService.class, sent).create().get();
        service.onHandleIntent(sent);
    }

    /**
     * A clone's notification handed to NotificationBroadcaster reaches the service and is stored,
     * a re-posted one in its row; an ongoing one is not; switching storage off drops what was
     * stored.
     */
    @Test
    public void cloneNotificationIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        // Switched on before any post, so every post below runs with storage on for PKG.
        NotificationStorageConfig.setNotificationSwitch(app, PKG, true);

        // Id 7 is posted twice, then an ongoing id 8. Exactly one row must remain, titled Alice,
        // so the second id-7 post replaced the first row and the ongoing one added none.
        post(app, 7, notification(app, "Al", false));
        post(app, 7, notification(app, "Alice", false));
        post(app, 8, notification(app, "Call in progress", true));

        List<NotifyDataItem> stored = NotifyDataDBUtils.queryData();
        assertEquals(1, stored.size());
        assertEquals("Alice", stored.get(0).title);
        assertEquals("hello", stored.get(0).content);
        assertEquals(PKG + "@10001", stored.get(0).tag);
        // Only the first broadcast sent is checked, and it must carry the increment update action.
        assertTrue(shadowOf(app).getBroadcastIntents().get(0).getAction().equals(NotifyConstant.ACTION_NOTI_MGR_UPDATE_UI_INCREMENT));

        NotificationStorageConfig.setNotificationSwitch(app, PKG, false);
        assertEquals(0, NotifyDataDBUtils.size());
    }
}
