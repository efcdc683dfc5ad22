package ma.core;

import android.content.Context;
import android.content.Intent;

import com.daldato.appupdate.AppUpdateService;

import app.net.UpdateInfo2;

/**
 * The screens' side of the update client: reads the stored update and sends AppUpdateService its
 * commands. UpdateController and UpdateHelper are other names of this class.
 */
public class UpdateManager {
    private static volatile UpdateManager instance;

    private final Context context;

    private UpdateManager(Context context) {
        this.context = context;
    }

    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The update found by the last check, or null.
     */
    public UpdateInfo2 getLastUpdateInfo() {
        return app.net.UpdateManager.getInstance(context).getUpdateInfo();
    }

    /**
     * A manual check; the answer comes as an UPDATE_UICMD_CALLBACK broadcast.
     */
    public void startCheck() {
        sendCommand("method-startC");
    }

    public void stopCheck() {
        sendCommand("method-stopC");
    }

    /**
     * A manual download of the stored update, with progress broadcasts.
     */
    public void startUpdate() {
        sendCommand("method-startD");
    }

    public void confirmUpdate() {
        startUpdate();
    }

    public void onUpdateAvailable() {
        // The update found is stored; the screens offer it and the user's tap starts its download.
    }

    /**
     * Checks the downloaded archive and hands it to the installer.
     */
    public void installDownloaded() {
        sendCommand("method-startI");
    }

    public void onDownloadSucceeded() {
        installDownloaded();
    }

    public void reportEvent(String event) {
        app.net.UpdateManager.getInstance(context).notifyUpdate(event);
    }

    private void sendCommand(String method) {
        Intent intent = new Intent("com.daldato.appupdate.intent.UPDATE_UICMD");
        intent.setClass(context, AppUpdateService.class);
        intent.putExtra("extra-method", method);
        context.startService(intent);
    }
}
