package app.net;

import android.content.Context;
import android.content.Intent;

public class ServiceStarter {

    /**
     * startService, with the refusals of a background start (IllegalStateException) or a
     * missing permission caught and logged.
     */
    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            Logger.error("startService failed " + intent, e);
        }
    }
}
