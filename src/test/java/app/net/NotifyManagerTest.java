/*
 * Drives the notify poll end to end under Robolectric against a local TestServer. setUp points
 * both feedback URLs at the server, cancels alarms already armed, clears the NotifyManager and
 * RequestManager singletons and listens for the update broadcast. poll() marks the first launch as
 * past, fires the alarm action, waits for the single request, then spins until the request thread
 * arms the next alarm. The tests check the stored next_time against the server's answer or the
 * four-hour error fallback, the broadcast count, and that a fresh first launch only arms an alarm
 * five minutes out without any request.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;

/**
 * The notify poll, from DXFBReceiver's alarm action to the DATA_UPDATE broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;
    /**
     * Last intent of the update action received; it stays null when no broadcast came, which
     * errorAnswerRetriesInFourHours relies on.
     */
    private Intent dataUpdate;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test on a free port, so the URL changes each time and both static
        // URLs must be set again.
        server = new TestServer();
        ServerConfig.feedbackUrl = server.url("/feedback/1.1");
        // BaseNotifier keeps the URL it saw when it was loaded.
        BaseNotifier.feedbackUrl = ServerConfig.feedbackUrl;
        // The first poll the application's own start-up armed is not this test's.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        // Clearing the static instances keeps state from an earlier test out of this one.
        TestServer.reset(NotifyManager.class, "instance");
        TestServer.reset(RequestManager.class, "instance");
        // The receiver runs on the main looper, so dataUpdate is only set when that looper is
        // idled.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dataUpdate = intent;
            }
        }, new IntentFilter(NotifyActions.updateAction));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every notify request gets a 200 with the given JSON, whatever its index.
     */
    private void answer(final String json) {
        server.on("/feedback/1.1/notify", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                TestServer.send(exchange, 200, json.getBytes("UTF-8"));
            }
        });
    }

    /** Starts the poll as the alarm does on a later start, and waits for its outcome. */
    private long poll() throws Exception {
        // A non-zero first_launch marks the first launch as already past, so the alarm leads to a
        // real poll rather than the first-launch arming checked in the last test.
        PrefUtils.putLong(app, "first_launch", 1L);
        NotifyManager.getInstance(app);
        // Taken before the broadcast so expected times computed from it are not later than what
        // the code stored; assertNear's margin absorbs the rest.
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(NotifyActions.alarmAction).setPackage(app.getPackageName()));
        // Idling the main looper delivers the alarm broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.await(1).size());
        // The answer is handled on the request thread; it arms the next alarm last.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, since the alarm is armed from another thread that idling the
        // main looper does not drive.
        while (alarms().peekNextScheduledAlarm() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // A second idle delivers anything the request thread posted to the main looper meanwhile.
        shadowOf(Looper.getMainLooper()).idle();
        return before;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the earliest scheduled alarm after checking it carries the poll alarm action and not
     * some other one.
     */
    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(NotifyActions.alarmAction,
                shadowOf(alarm.operation).getSavedIntent().getAction());
        return alarm;
    }

    /**
     * Accepts a difference under 5000 ms either way, e.g. expected 1,800,000 ms past before and
     * actual 1,801,200 ms passes.
     */
    private static void assertNear(long expected, long actual) {
        assertTrue("expected about " + expected + " but was " + actual,
                Math.abs(actual - expected) < 5000);
    }

    @Test
    public void pollStoresNextTimeAndBroadcastsCount() throws Exception {
        // nextreqtime 30 is expected back as 30 * 60 * 1000 = 1,800,000 ms after the poll started.
        answer("{\"responseHeader\":{\"errcode\":200},\"response\":{\"nextreqtime\":30,\"total\":3}}");
        long before = poll();

        TestServer.Request request = server.requests.get(0);
        assertEquals("GET", request.method);
        // The query must open with the fv parameter and then the package name.
        assertTrue(request.query, request.query.startsWith("fv=2.0.4-mp&pkg=" + app.getPackageName()));

        long nextTime = PrefUtils.getLong(app, "next_time", -1L);
        assertNear(before + 30 * 60 * 1000L, nextTime);
        // The armed alarm must fire at the stored time.
        assertNear(nextTime, nextAlarm().getTriggerAtMs());
        // The broadcast follows the alarm on the request thread.
        long end = System.currentTimeMillis() + 10000;
        // Each round idles the main looper so a broadcast sent from the request thread gets
        // delivered.
        while (dataUpdate == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The answer's total of 3 comes through as update_number.
        assertEquals(3, dataUpdate.getIntExtra("update_number", 0));
    }

    @Test
    public void errorAnswerRetriesInFourHours() throws Exception {
        // An errcode other than 200 is expected to push next_time four hours, 14,400,000 ms,
        // ahead.
        answer("{\"responseHeader\":{\"errcode\":500}}");
        long before = poll();

        long nextTime = PrefUtils.getLong(app, "next_time", -1L);
        assertNear(before + 4 * 3600 * 1000L, nextTime);
        assertNear(nextTime, nextAlarm().getTriggerAtMs());
        // No broadcast is sent for an error answer.
        assertNull(dataUpdate);
    }

    @Test
    public void firstLaunchArmsThePollInFiveMinutes() {
        long before = System.currentTimeMillis();
        // With no stored first_launch, building the manager arms the first poll itself.
        NotifyManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();

        long first = PrefUtils.getLong(app, "first_launch", -1L);
        assertNear(before + 5 * 60 * 1000L, first);
        // Exact match: the alarm fires at the stored first_launch value itself.
        assertEquals(first, nextAlarm().getTriggerAtMs());
        // Arming the first poll makes no request.
        assertTrue(server.requests.isEmpty());
    }
}
