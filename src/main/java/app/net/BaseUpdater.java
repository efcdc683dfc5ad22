package app.net;

import android.content.Context;
import android.os.Environment;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Base of the update client: the stored update info, the download folders and the archive's
 * file name. The subclass runs the check and the download.
 */
public abstract class BaseUpdater {

    protected Context context;

    public BaseUpdater(Context context) {
        this.context = context;
        // One archive name for every update; an obsolete archive is deleted before a new download.
        if (PrefUtil.getString(context, "pref-filename") == null) {
            PrefUtil.putString(context, "pref-filename", context.getPackageName() + "_update.apk");
        }
    }

    /**
     * The update info of the last check answer (pref-update-info), or null.
     */
    public UpdateInfo2 getUpdateInfo() {
        return UpdateUtils2.parseUpdateInfo(PrefUtil.getString(context, "pref-update-info"));
    }

    /**
     * Reports an event of the update client ("up" host upgraded, "dl-ck" update seen) to the
     * statistics.
     */
    public void notifyUpdate(String event) {
        EventReporter2.report("up", event, 1);
    }

    /**
     * Update-available broadcasts are always on in this app.
     */
    boolean isBroadcastEnabled() {
        return true;
    }

    /**
     * Folder of the archive, ending with a separator: destination 5 is the app's internal files
     * folder, 0 its external download folder (the internal one while no external storage is
     * mounted).
     */
    public String getDownloadDir(Context context, int destination) {
        File dir = null;
        if (destination != 5) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    String serializeExtras(HashMap<String, String> extras) {
        return extras == null ? null : new JSONObject(extras).toString();
    }

    public abstract boolean startCheck(int flag);

    public abstract void startDownload(int flags);

    public abstract void cancelUpdateCheck();

    public abstract void cancelDownload();
}
