package app.net;

import ma.net.StatisticsLib;

/**
 * Alive tick of the statistics library, run by the alive alarm that StatsCore arms.
 */
public class StatsAliveTick {

    public static void onAlarm() {
        StatisticsConfig config = StatisticsLib.getConfig();
        if (config != null) {
            config.reportAlive();
        }
    }
}
