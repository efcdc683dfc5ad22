package app.net;

import org.json.JSONObject;

/**
 * Host callbacks of the statistics library, handed in through StatisticsLib.init.
 */
public interface StatisticsConfig {
    void reportStart();

    void reportAlive();

    void reportEvent(String category, String action, Number value);

    void reportJson(String eventId, JSONObject data);
}
