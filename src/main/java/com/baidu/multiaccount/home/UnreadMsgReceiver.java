package com.baidu.multiaccount.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.utils.GlobalConfigsMgr;

/**
 * Counts the unread messages of the WeChat and QQ clones from their broadcasts, which reach the
 * host renamed with the "_MA_" prefix: a new-message broadcast adds one, the app coming to the
 * front clears the count. Each change is told to the home screen with NEWMSG_ARRIVE.
 */
public class UnreadMsgReceiver extends BroadcastReceiver {
    private static final String PKG_WEIXIN = "com.tencent.mm";
    private static final String PKG_QQ = "com.tencent.mobileqq";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        String packageName = action.contains(PKG_WEIXIN) ? PKG_WEIXIN : PKG_QQ;
        int count = GlobalConfigsMgr.getUnreadCount(context, packageName);
        if ("_MA_action_com.tencent.msg.newmessage".equals(action)
                || "_MA_com.tencent.mm_com.tencent.mm.booter.NotifyReceiver".equals(action)) {
            count++;
        } else if ("_MA_action_com.tencent.mm.ui.ACTION_ACTIVE".equals(action)
                || "_MA_action_com.tencent.process.starting".equals(action)) {
            count = 0;
        } else {
            return;
        }
        GlobalConfigsMgr.setUnreadCount(context, packageName, count);
        Intent arrive = new Intent("com.baidu.multiaccount.action.NEWMSG_ARRIVE");
        arrive.setPackage(MASDKHelper.REAL_PACKAGE_NAME);
        context.sendBroadcast(arrive);
    }
}
