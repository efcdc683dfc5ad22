package ma.net;

import app.net.qs;

/**
 * Entry of the statistics library: keeps the host callbacks that EventReporter2 and the alive
 * tick report through.
 */
public class StatisticsLib {
    private static volatile qs sConfig;

    public static void init(qs config) {
        sConfig = config;
    }

    public static qs getConfig() {
        return sConfig;
    }
}
