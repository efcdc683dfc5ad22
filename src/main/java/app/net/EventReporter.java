/*
 * Contract for starting and stopping reporting, recording counted events and sending JSON payloads
 * to a URL.
 */
package app.net;

import org.json.JSONObject;

public interface EventReporter {
    void start();

    void stop();

    void recordEvent(String key, String segmentation, Number count);

    void recordJson(String url, JSONObject payload);
}
