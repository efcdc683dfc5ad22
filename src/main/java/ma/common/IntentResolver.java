/*
 * Passes the context and intent unchanged to IntentUtils.isIntentAvailable and returns its answer
 * as it is.
 */
package ma.common;

import android.content.Context;
import android.content.Intent;

import app.net.IntentUtils;

/**
 * Other name of app.net.IntentUtils.isIntentAvailable.
 */
public class IntentResolver {

    public static boolean isResolvable(Context context, Intent intent) {
        return IntentUtils.isIntentAvailable(context, intent);
    }
}
