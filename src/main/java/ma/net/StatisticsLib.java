package ma.net;

import app.net.StatisticsConfig;

/**
 * Entry of the statistics library: keeps the host callbacks that EventReporter2 and the alive
 * tick report through.
 */
public class StatisticsLib {
    private static volatile StatisticsConfig sConfig;

    public static void init(StatisticsConfig config) {
        sConfig = config;
    }

    public static StatisticsConfig getConfig() {
        return sConfig;
    }
}
