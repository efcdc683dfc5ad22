/*
 * Checks whether an intent resolves to an activity. A null list from PackageUtils (package manager
 * failure) counts as none, the same as an empty list.
 */
package app.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

public class IntentUtils {

    /**
     * True when some activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        List<?> list = PackageUtils.queryIntentActivities(context, intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }
}
