/*
 * Broadcast receiver that turns update-check result broadcasts into calls on an
 * ICheckUpdateCallback. Each intent first triggers UpdateUtils.checkUpdateByZhushou, whatever its
 * action; then only the UI-command action is decoded by its method extra. For an available update,
 * the details are read back from the last stored update info, an event is reported, and the
 * pull-network switch is turned off before the callback hears of it.
 */
package com.baidu.multiaccount.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.multiaccount.server.NetSwitchConfigs;

import app.net.IntentExtras;
import ma.lib.UpdateController;
import app.net.UpdateInfo2;

public class UpdateCheckerReceiver extends BroadcastReceiver {

    private static final String TAG = "UpdateReceiver";

    private static final boolean DEBUG = false;

    private ICheckUpdateCallback mCheck;

    public UpdateCheckerReceiver(ICheckUpdateCallback callback) {
        mCheck = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // This runs for both registered actions, before the action is tested.
        UpdateUtils.checkUpdateByZhushou(context);

        if ("com.daldato.appupdate.intent.UPDATE_UICMD_CALLBACK".equals(action)) {
            String method = IntentExtras.getString(intent, "extra-method");

            // A failed check ends like one that found nothing, so the checking dialog closes.
            if ("method-onNoUpdate".equals(method) || "method-onNetworkError".equals(method)) {
                if (mCheck != null) {
                    mCheck.noUpdate();
                }
            } else if ("method-onUpdateAvailable".equals(method)) {
                // The broadcast carries only the method name; the version details come from the
                // stored last available update, with the file size kept as a string in its extras.
                UpdateInfo2 lastAvailable = UpdateUtils.getLastAvailableUpdate(context);
                String versionName = lastAvailable.versionName;
                String description = lastAvailable.description;
                String size = lastAvailable.extras.get("update-file-size");
                int versionCode = lastAvailable.versionCode;

                UpdateController.getInstance(context).reportEvent("dl-ck");

                NetSwitchConfigs.setPullNetSwitchState(context, false);

                if (mCheck != null) {
                    mCheck.updateCheckAvailable(versionName, size, description, versionCode);
                }
            }
            // Other methods (no update available, archive not found,
            // invalid archive, version old, start download, start to install) need no handling.
        }

    }
}
