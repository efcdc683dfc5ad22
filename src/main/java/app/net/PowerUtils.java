package app.net;

import android.os.Build;
import android.os.PowerManager;

public class PowerUtils {

    /**
     * Whether the screen is on; true without a PowerManager.
     */
    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(PowerManager powerManager) {
        if (powerManager == null) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
    }
}
