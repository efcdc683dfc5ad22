package ma.utils;

import app.net.EventReporter2;

/**
 * Other name of EventReporter2.report for counted events.
 */
public class StatsReporter {

    public static void report(String category, String action, int value) {
        EventReporter2.report(category, action, value);
    }
}
