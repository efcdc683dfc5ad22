/*
 * Tests the update client's service side with Robolectric against a local TestServer serving the
 * check endpoint and a 50,000-byte archive. setUp resets three singletons, fills the archive with
 * a byte pattern, gives the package a signature, shifts the default time zone so local time is
 * noon, sets a mobile network, drains already started services and records every update broadcast.
 * Helpers deliver each started service command to AppUpdateService as the system would, poll for a
 * matching broadcast, or wait on UpdateManager's check slot by reflection. The tests cover storing
 * a new version, a failed check freeing its slot, a 304 reusing the stored update, an MD5
 * mismatch, and silent priority 3 downloads gated on Wi-Fi.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.daldato.appupdate.AppUpdateService;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import ma.lib.UpdateController;

/**
 * The update client, service side: checks against a local server, downloads with their MD5 check,
 * silent downloads of priority 3 updates.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateClientTest {
    /**
     * Action of the UI callback broadcasts, told apart by their extra-method extra.
     */
    private static final String UICMD_CALLBACK = "com.daldato.appupdate.intent.UPDATE_UICMD_CALLBACK";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every broadcast the test receiver got, in arrival order; await searches it, and the Wi-Fi
     * test clears it between phases.
     */
    private final List<Intent> received = new ArrayList<Intent>();
    /**
     * Archive bytes served at /app.apk; their length and MD5 go into the check answers.
     */
    private final byte[] apk = new byte[50000];
    private TestServer server;
    /**
     * Saved default zone, restored in tearDown because TimeZone.setDefault changes it for the
     * whole JVM.
     */
    private TimeZone timeZone;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        ServerConfig.upgradeUrl = server.url("/check");
        server.on("/app.apk", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                // Only a Range starting exactly at the archive's length gets 416; every other
                // request, with or without Range, gets the whole body with 200.
                if (("bytes=" + apk.length + "-").equals(exchange.getRequestHeaders().getFirst("Range"))) {
                    // Nothing is left past the archive's end.
                    TestServer.send(exchange, 416, null, "Content-Range", "bytes */" + apk.length);
                } else {
                    TestServer.send(exchange, 200, apk);
                }
            }
        });
        TestServer.reset(UpdateManager.class, "instance");
        TestServer.reset(RequestManager.class, "instance");
        TestServer.reset(ma.core.UpdateManager.class, "instance");
        // Byte i holds i cut to 8 bits, e.g. apk[300] is 44, giving a varied body for the MD5
        // checks.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // An installed app is signed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("30820100")};
        // Automatic checks rest at night: run them at noon local time.
        timeZone = TimeZone.getDefault();
        // The offset makes the local hour 12: at 03:xx UTC the zone becomes GMT+9, at 20:xx UTC it
        // becomes GMT-8; minutes stay as they are.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - hour)));
        // Mobile data at first, so the tests can show that nothing is downloaded until Wi-Fi is
        // set.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // The services the application's own start-up started are not this test's.
        while (shadowOf(app).getNextStartedService() != null) {
        }

        // All four actions share one filter, so every update broadcast ends up in received.
        IntentFilter filter = new IntentFilter(UICMD_CALLBACK);
        filter.addAction(UpdateActions.ACTION_AVAILABLE);
        filter.addAction(UpdateActions.ACTION_PROGRESS);
        filter.addAction(UpdateActions.ACTION_COMPLETE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        server.stop();
    }

    /**
     * Replaces the active network with a connected one of the given ConnectivityManager TYPE_
     * constant.
     */
    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Registers /check to answer every request with this status and body; a null body is sent as
     * no body at all.
     */
    private void answerCheck(final int code, final String body) {
        server.on("/check", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                TestServer.send(exchange, code, body == null ? null : body.getBytes("UTF-8"));
            }
        });
    }

    /**
     * Builds a check answer JSON with the version code under vc, priority under prt, the archive
     * URL, the given md5 and the archive's size.
     */
    private String update(int versionCode, int priority, String md5) throws Exception {
        return new JSONObject().put("ava", true).put("vc", versionCode).put("vn", "2.0")
                .put("url", server.url("/app.apk")).put("dspt", "{\"diog_msg\":\"new\"}")
                .put("md5", md5).put("pkg", app.getPackageName()).put("prt", priority)
                .put("size", apk.length).toString();
    }

    /**
     * Hex string of the data's MD5 digest, in Md5Util's format.
     */
    private static String md5(byte[] data) throws Exception {
        return Md5Util.toHexString(MessageDigest.getInstance("MD5").digest(data));
    }

    /** Runs the service commands that were sent, as the system would. */
    private void runServices() {
        Intent intent;
        // Drains the started-service queue, checking each intent targets AppUpdateService and
        // delivering it to a new service instance with start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(AppUpdateService.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildService(AppUpdateService.class, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Delivers the action straight to a new AppUpdateService instance, as a caller starting the
     * service would.
     */
    private void startService(String action) {
        Robolectric.buildService(AppUpdateService.class, new Intent(action).setPackage(app.getPackageName()))
                .create().startCommand(0, 1);
    }

    /** Waits for a broadcast of the action (and extra-method, when given). */
    private Intent await(String action, String method) throws InterruptedException {
        // Each round idles the main looper, runs queued service commands and scans received,
        // sleeping 20 ms so background threads can move on, for up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            for (Intent intent : received) {
                if (intent.getAction().equals(action)
                        && (method == null || method.equals(intent.getStringExtra("extra-method")))) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        // The message lists every broadcast received, to show what came instead.
        throw new AssertionError("no " + action + " " + method + " in " + received);
    }

    /** Waits until the running check has been handled to its end. */
    private void awaitCheckHandled() throws Exception {
        UpdateManager manager = UpdateManager.getInstance(app);
        // Both fields are private, so they are read by reflection; the slot is checked while
        // holding the updateLock object so it is not seen midway through a change made under that
        // lock.
        Field slot = UpdateManager.class.getDeclaredField("checkTask");
        Field lock = UpdateManager.class.getDeclaredField("updateLock");
        slot.setAccessible(true);
        lock.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (lock.get(manager)) {
                if (((UpdateManager.TaskSlot) slot.get(manager)).isIdle()) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("check still running");
    }

    /**
     * Path of the archive: the download directory from getDownloadDir(app, 0) concatenated with
     * the file name stored under pref-filename.
     */
    private File archive() {
        UpdateManager manager = UpdateManager.getInstance(app);
        return new File(manager.getDownloadDir(app, 0) + PrefUtil.getString(app, "pref-filename"));
    }

    @Test
    public void alarmCheckStoresAndBroadcastsNewVersion() throws Exception {
        // Version 2 against the installed version 1, priority 1, with the archive's correct MD5.
        answerCheck(200, update(2, 1, md5(apk)));
        startService("com.daldato.appupdate.intent.CHECK_UPDATE");

        Intent available = await(UpdateActions.ACTION_AVAILABLE, null);
        assertEquals(2, available.getIntExtra("new_vc", 0));
        assertEquals("2.0", available.getStringExtra("new-vn"));
        String query = server.requests.get(0).query;
        // The check query must carry the installed version, a signature and the package.
        assertTrue(query, query.contains("ver=1") && query.contains("sig=") && query.contains("&pkg="));
        UpdateInfo2 stored = ma.core.UpdateManager.getInstance(app).getLastUpdateInfo();
        assertEquals(2, stored.versionCode);
        // localPath already names where the archive would be saved, although nothing has been
        // downloaded.
        assertEquals(archive().getAbsolutePath(), stored.localPath);
        // On mobile data nothing is downloaded.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void failedAlarmCheckFreesItsSlot() throws Exception {
        // Status 500 with no body.
        answerCheck(500, null);
        startService("com.daldato.appupdate.intent.CHECK_UPDATE");

        assertEquals(1, server.await(1).size());
        // Passes only if the failed check leaves the slot idle within 10 seconds.
        awaitCheckHandled();
    }

    @Test
    public void notModifiedReusesTheStoredUpdate() throws Exception {
        // A stored priority 0 update is preloaded so the 304 answer has something to reuse.
        PrefUtil.putString(app, "pref-update-info", update(2, 0, md5(apk)));
        answerCheck(304, null);
        // Started directly on ma.core.UpdateManager; the test then waits for the UI callback with
        // method-onUpdateAvailable.
        ma.core.UpdateManager.getInstance(app).startCheck();

        await(UICMD_CALLBACK, "method-onUpdateAvailable");
        assertEquals(2, ma.core.UpdateManager.getInstance(app).getLastUpdateInfo().versionCode);
    }

    @Test
    public void wrongMd5IsRefused() throws Exception {
        // The MD5 of a single zero byte does not match the served archive.
        PrefUtil.putString(app, "pref-update-info", update(2, 0, md5(new byte[1])));
        // confirmUpdate starts the download of the stored update.
        UpdateController.getInstance(app).confirmUpdate();

        Intent complete = await(UpdateActions.ACTION_PROGRESS, "method-complete");
        assertFalse(complete.getBooleanExtra("extra_success", true));
        // A missing extra_success would default to true and fail; the expected result code for
        // this case is 4.
        assertEquals(4, complete.getIntExtra("extra-result", 0));
        // The mismatched file is not kept on disk.
        assertFalse(archive().exists());
        // Installing afterwards finds no archive, must report onArchiveNotFound and start no
        // activity.
        UpdateController.getInstance(app).installDownloaded();
        await(UICMD_CALLBACK, "method-onArchiveNotFound");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void priorityThreeDownloadsSilentlyOnWifiOnly() throws Exception {
        answerCheck(200, update(2, 3, md5(apk)));
        // To the NetworkChangeReceiver the application registered.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // After the check on mobile data the update is stored, but only the check request has been
        // made.
        awaitCheckHandled();
        assertEquals(1, server.requests.size());
        assertNotNull(ma.core.UpdateManager.getInstance(app).getLastUpdateInfo());

        // On Wi-Fi the stored update is fetched without a new check.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The silent download must end in ACTION_COMPLETE with the archive path and send no
        // ACTION_PROGRESS at all.
        Intent complete = await(UpdateActions.ACTION_COMPLETE, null);
        assertEquals(archive().getAbsolutePath(), complete.getStringExtra("extra-filename"));
        assertEquals("/app.apk", server.requests.get(1).path);
        assertEquals(2, server.requests.size());
        for (Intent intent : received) {
            assertFalse(UpdateActions.ACTION_PROGRESS.equals(intent.getAction()));
        }

        // The next network change finds the archive whole and fetches it no more.
        received.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(UpdateActions.ACTION_COMPLETE, null);
        // The third request resumes at the archive's length, gets 416 from the server, and the
        // client still broadcasts ACTION_COMPLETE.
        assertEquals("bytes=" + apk.length + "-", server.requests.get(2).header("Range"));
        assertEquals(3, server.requests.size());
    }
}
