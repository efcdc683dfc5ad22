package ma.common;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a broadcast that only this app's receivers get.
 */
public class BroadcastSender {

    public static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
