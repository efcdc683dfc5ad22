/*
 * Checks that statistics events queued through EventReporter2 go out together in one POST to a
 * local TestServer, and that a failed upload's events are sent again. setUp routes the statistics
 * URL to the server, clears the RequestManager, StatsCore and StatsLibWrapper singletons, then
 * initialises the context holder and the library. The second test answers the first upload with
 * 500 and fires the alarm the library scheduled to cause a second upload.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.baidu.multiaccount.statistics.StatisticsToolsConfig;
import com.baidu.multiaccount.statistics.StatsLibWrapper;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import ma.net.StatisticsLib;

/**
 * Events reported through EventReporter2 reach the statistics server together.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;
    /**
     * When set, the first /stats request gets status 500 and every later one 200.
     */
    private boolean failFirst;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        server.on("/stats", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                // The first upload fails; its events must come again with the next one.
                TestServer.send(exchange, index == 0 && failFirst ? 500 : 200, new byte[0]);
            }
        });
        ServerConfig.statisticsUrl = server.url("/stats");
        // Clearing these static instances keeps events queued in an earlier test out of this one.
        TestServer.reset(RequestManager.class, "instance");
        TestServer.reset(StatsCore.class, "sInstance");
        TestServer.reset(StatsLibWrapper.class, "sInstance");
        AppContextHolder.init(app);
        StatisticsLib.init(new StatisticsToolsConfig(app));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Parses the request body as UTF-8 JSON and returns its events array; throws if the body is
     * not such an object.
     */
    private static JSONArray events(TestServer.Request request) throws Exception {
        return new JSONObject(new String(request.body, "UTF-8")).getJSONArray("events");
    }

    @Test
    public void reportedEventsArriveInOneUpload() throws Exception {
        // Three calls make three events in report order: a start event, an act/val event and an
        // id/data event.
        EventReporter2.report();
        EventReporter2.report("hm", "hm_e", 1);
        EventReporter2.reportJson("hm_app", new JSONObject().put("count", 2));
        EventReporter2.flush();
        EventReporter2.release();

        TestServer.Request request = server.await(1).get(0);
        // The short wait gives a second upload time to appear, so the size check below shows there
        // was only one.
        Thread.sleep(300);
        assertEquals(1, server.requests.size());
        assertEquals("POST", request.method);
        // The query must open with the sv parameter and then the package name.
        assertTrue(request.query, request.query.startsWith("sv=2.4.9&pkg=" + app.getPackageName()));
        JSONArray events = events(request);
        assertEquals(3, events.length());
        assertEquals("start", events.getJSONObject(0).getString("type"));
        assertEquals("hm_e", events.getJSONObject(1).getString("act"));
        assertEquals(1, events.getJSONObject(1).getInt("val"));
        assertEquals("hm_app", events.getJSONObject(2).getString("id"));
        assertEquals(2, events.getJSONObject(2).getJSONObject("data").getInt("count"));
    }

    @Test
    public void aliveAlarmUploadsAndFailedUploadIsKept() throws Exception {
        // Set before reporting so the first upload is the one that fails.
        failFirst = true;
        EventReporter2.report("st", "up_bc", 1);
        EventReporter2.flush();
        // Waits for the failed upload; its event is expected to stay queued.
        server.await(1);

        // The alive alarm armed by the library reaches AliveReceiver, which uploads again.
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sending the earliest alarm's pending intent stands for the alarm going off; idling the
        // main looper delivers it.
        shadowOf(am).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The second request must carry the kept event first, then the alive event the alarm
        // added.
        List<TestServer.Request> requests = server.await(2);
        JSONArray events = events(requests.get(1));
        assertEquals(2, events.length());
        assertEquals("up_bc", events.getJSONObject(0).getString("act"));
        assertEquals("alive", events.getJSONObject(1).getString("type"));
    }
}
