package app.net;

import android.app.AlarmManager;
import android.content.Context;

/**
 * Holds automatic update checks back for the first day after the app was installed.
 */
public class DelayClock {
    private static DelayClock instance;

    private final long startTime;

    private DelayClock(Context context) {
        long installTime = 0;
        try {
            installTime = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            if (ServerConfig.debug) {
                e.printStackTrace();
            }
        }
        startTime = installTime;
    }

    public static synchronized DelayClock getInstance(Context context) {
        if (instance == null) {
            instance = new DelayClock(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True once a day has gone by since the install, or when the clock lies before it.
     */
    public boolean isPassed() {
        long now = System.currentTimeMillis();
        return now >= startTime + AlarmManager.INTERVAL_DAY || now < startTime;
    }
}
