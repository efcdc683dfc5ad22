package com.baidu.multiaccount.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.baidu.multiaccount.utils.GlobalConfigsMgr;

import ma.engine.EngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnreadMsgReceiverTest {
    private static final String WEIXIN = "com.tencent.mm";

    /** A WeChat clone's broadcast, sent through the engine as the clone's pending receivers do. */
    private static void send(Intent intent) {
        EngineManager.broadcastIntent(-1, intent, null, null, 0, null, null, null, false, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A clone's broadcasts reach the receiver the application registered under the engine's
     * names: WeChat's notify broadcast counts for WeChat alone, WeChat coming to the front clears
     * its count, and each change is announced.
     */
    @Test
    public void weChatEventsCountForWeChatAndItsActivationClearsThem() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> announced = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(GlobalConfigsMgr.getUnreadCount(context, WEIXIN));
            }
        }, new IntentFilter("com.baidu.multiaccount.action.NEWMSG_ARRIVE"));

        Intent notify = new Intent().setClassName(WEIXIN, "com.tencent.mm.booter.NotifyReceiver");
        send(notify);
        send(notify);
        assertEquals(0, GlobalConfigsMgr.getUnreadCount(app, "com.tencent.mobileqq"));
        send(new Intent("com.tencent.mm.ui.ACTION_ACTIVE"));

        assertEquals("[1, 2, 0]", announced.toString());
    }
}
