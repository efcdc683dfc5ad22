/*
 * Dispatches update commands, received as service start intents, to the shared UpdateManager and
 * then stops at once. Checks and downloads run only while NetUtil reports a network. The install
 * command named by the extra-method extra runs with or without a network and under any action.
 */
package com.daldato.appupdate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.net.IntentExtras;
import app.net.Logger;
import app.net.NetUtil;
import app.net.ServerConfig;
import app.net.UpdateManager;

public class AppUpdateService extends Service {

    private boolean updateCheckRequested = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent skips all dispatch but still reaches stopSelf below.
        if (intent != null) {
            final Context ctx = getApplicationContext();
            UpdateManager um = UpdateManager.getInstance(ctx);

            String action = intent.getAction();
            String method = IntentExtras.getStringExtra(intent, "extra-method");

            if (ServerConfig.debug) {
                Logger.debug("AppUpdateService start, action is " + action + " method=" + method);
            }

            if (NetUtil.isAvailable(ctx)) {
                if ("com.daldato.appupdate.intent.CHECK_UPDATE".equals(action)) {
                    // The automatic check action passes 1 to startCheck, while the UI start
                    // command passes 2; any other method value under UPDATE_UICMD is ignored.
                    um.startCheck(1);
                    updateCheckRequested = true;
                } else if ("com.daldato.appupdate.intent.UPDATE_UICMD".equals(action)) {
                    if ("method-startC".equals(method)) {
                        um.startCheck(2);
                    } else if ("method-stopC".equals(method)) {
                        um.cancelUpdateCheck();
                    } else if ("method-startD".equals(method)) {
                        um.startDownload(2);
                    } else if ("method-stopD".equals(method)) {
                        um.cancelDownload();
                    }
                }
            }

            // This test sits outside the network check and ignores the action, so any start intent
            // carrying method-startI triggers an install.
            if ("method-startI".equals(method)) {
                um.startInstall();
            }
        }

        // stopSelf runs on every path, and START_NOT_STICKY tells the system not to recreate the
        // service if its process is killed before another start.
        this.stopSelf();
        return START_NOT_STICKY;
    }
}
