/*
 * Gives the process-wide UpdateManager, which is created from the application context on the first
 * call.
 */
package ma.common;

import android.content.Context;

import ma.core.UpdateManager;

/**
 * Another name of ma.core.UpdateManager.
 */
public class UpdateHelper {

    public static UpdateManager getInstance(Context context) {
        return UpdateManager.getInstance(context);
    }
}
