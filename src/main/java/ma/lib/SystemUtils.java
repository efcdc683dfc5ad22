/*
 * Fetches the activity manager system service from a context, cast to ActivityManager.
 */
package ma.lib;

import android.app.ActivityManager;
import android.content.Context;

public class SystemUtils {

    public static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
