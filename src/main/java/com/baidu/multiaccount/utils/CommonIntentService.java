package com.baidu.multiaccount.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.multiaccount.MainApplication;
import com.baidu.multiaccount.notificationstorage.NotifyDataManager;
import com.baidu.multiaccount.notificationstorage.utils.NotifyConstant;

import java.util.ArrayList;

/**
 * Background work of the main process, one intent at a time: stores the notifications that
 * NotificationBroadcaster hands over from the clones, and runs the app-start work that the core
 * process's start-up asks for (APP_START).
 */
public class CommonIntentService extends IntentService {

    public CommonIntentService() {
        super("CommonIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (NotifyConstant.ACTION_NOTI_MGR_SAVE_DATA.equals(intent.getAction())) {
            ArrayList<Bundle> notifyDatas = intent.getParcelableArrayListExtra(NotifyConstant.KEY_SBN);
            if (notifyDatas != null) {
                NotifyDataManager.getInstance(this).onNotificationPost(notifyDatas);
            }
        } else if ("com.baidu.multiaccount.action.APP_START".equals(intent.getAction())) {
            MainApplication.onBackgroundAppStart(this);
        }
    }
}
