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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnreadMsgReceiverTest {
    private static final String WEIXIN = "com.tencent.mm";

    private static void send(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Through the receiver the application registered: WeChat's notify broadcast counts for
     * WeChat alone, WeChat coming to the front clears its count, and each change is announced.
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

        send(app, "_MA_com.tencent.mm_com.tencent.mm.booter.NotifyReceiver");
        send(app, "_MA_com.tencent.mm_com.tencent.mm.booter.NotifyReceiver");
        assertEquals(0, GlobalConfigsMgr.getUnreadCount(app, "com.tencent.mobileqq"));
        send(app, "_MA_action_com.tencent.mm.ui.ACTION_ACTIVE");

        assertEquals("[1, 2, 0]", announced.toString());
    }
}
