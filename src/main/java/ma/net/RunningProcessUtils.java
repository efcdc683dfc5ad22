package ma.net;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ma.lib.SystemUtils;

public class RunningProcessUtils {

    public static ActivityManager getActivityManager(Context context) {
        return SystemUtils.getActivityManager(context);
    }

    /**
     * Never null: an empty list when the manager is missing or the call fails.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(
            ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        try {
            processes = am != null ? am.getRunningAppProcesses() : null;
        } catch (RuntimeException e) {
            // binder or security failure: no list
        }
        return processes != null ? processes
                : new ArrayList<ActivityManager.RunningAppProcessInfo>();
    }
}
