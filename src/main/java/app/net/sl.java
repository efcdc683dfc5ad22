package app.net;

import ma.net.StatisticsLib;

/**
 * Alive tick of the statistics library, run by the alive alarm that ny arms.
 */
public class sl {

    public static void a() {
        qs config = StatisticsLib.getConfig();
        if (config != null) {
            config.a2();
        }
    }
}
