package app.net;

import org.json.JSONObject;

/**
 * Host callbacks of the statistics library, handed in through StatisticsLib.init: a1 start,
 * a2 alive, a4 counted event, a5 JSON event.
 */
public interface qs {
    void a1();

    void a2();

    void a4(String category, String action, Number value);

    void a5(String eventId, JSONObject data);
}
