/*
 * Forwards intent-extra reads to IntentExtras and the resolve check to app.net.IntentUtils, adding
 * no logic of its own.
 */
package ma.utils;

import android.content.Context;
import android.content.Intent;

import app.net.IntentExtras;

/**
 * Other names of IntentExtras's getters and of app.net.IntentUtils.isIntentAvailable.
 */
public class IntentUtils {

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        return IntentExtras.getIntExtra(intent, name, defaultValue);
    }

    public static String getStringExtra(Intent intent, String name) {
        return IntentExtras.getStringExtra(intent, name);
    }

    public static boolean canResolve(Context context, Intent intent) {
        // Fully qualified because the simple name IntentUtils here would mean this class itself.
        return app.net.IntentUtils.isIntentAvailable(context, intent);
    }
}
