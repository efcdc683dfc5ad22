/*
 * Serves the update check and the archive from a local TestServer and points
 * ServerConfig.upgradeUrl at it, so the real check, download and MD5 code run against a
 * 300000-byte archive. The test thread sets the check answer through volatile fields that the
 * server thread reads. await keeps the main looper and the update service moving, because
 * Robolectric only records started services and never runs them. Update singletons are reset
 * before each test, and the server is stopped after each.
 */
package com.baidu.multiaccount.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.home.HomeActivity;
import com.baidu.multiaccount.home.SettingActivity;
import com.baidu.multiaccount.widgets.CommonDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.net.Md5Util;
import app.net.PrefUtil;
import app.net.RequestManager;
import app.net.ServerConfig;
import app.net.StreamUtils;
import app.net.TestServer;
import app.net.UpdateManager;
import ma.core.FileSizeUtils;

/**
 * The update through the screens: settings' update check shows the update screen, the
 * no-update screen, or closes on a network error; the update screen downloads with progress,
 * tells of a failed download, refuses a download without network and installs an archive
 * already downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The archive is 300000 zero bytes. The check answer carries its MD5, so changing a byte after
     * the check makes the download fail verification.
     */
    private final byte[] apk = new byte[300000];
    private TestServer server;
    /**
     * Written by the test thread and read on the server's handler thread, hence volatile.
     */
    private volatile int checkCode;
    private volatile int checkVersion;
    /**
     * Counts install commands seen by await and is only touched on the test thread.
     */
    private int installCommands;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        ServerConfig.upgradeUrl = server.url("/check");
        server.on("/app.apk", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                // Sent in parts, so the download reports its progress on the way.
                exchange.sendResponseHeaders(200, apk.length);
                // The length is declared up front, then the body goes out as ten chunks of 30000
                // bytes, 120 ms apart. That takes at least 1.2 s, long enough for await to sample
                // several progress values.
                for (int i = 0; i < apk.length; i += 30000) {
                    exchange.getResponseBody().write(apk, i, 30000);
                    exchange.getResponseBody().flush();
                    sleep(120);
                }
                exchange.getResponseBody().close();
            }
        });
        server.on("/check", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                try {
                    String body = update(checkVersion).toString();
                    // Only a 200 carries the body; any other code, such as 500, is sent without
                    // one.
                    TestServer.send(exchange, checkCode, checkCode == 200 ? body.getBytes("UTF-8") : null);
                } catch (Exception e) {
                    // Wrapped because respond may only throw IOException.
                    throw new IOException(e);
                }
            }
        });
        // Clears each update singleton so no manager built in an earlier test is reused.
        TestServer.reset(UpdateManager.class, "instance");
        TestServer.reset(RequestManager.class, "instance");
        TestServer.reset(ma.core.UpdateManager.class, "instance");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("30820100")};
        // Wi-Fi is the default network; individual tests switch to mobile data or to none.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    private JSONObject update(int versionCode) throws Exception {
        // vc is the offered version code: 1 leads to the no-update screen and 2 to the update
        // screen. Because md5 and size are computed from the apk array when the check is answered,
        // later changes to the array are not reflected in them.
        return new JSONObject().put("ava", true).put("vc", versionCode).put("vn", "2.0")
                .put("url", server.url("/app.apk")).put("dspt", "{\"diog_msg\":\"Faster clones\"}")
                .put("md5", Md5Util.toHexString(MessageDigest.getInstance("MD5").digest(apk)))
                .put("pkg", app.getPackageName()).put("prt", 0).put("size", apk.length);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that respond need not declare it.
            throw new RuntimeException(e);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** type -1: no network. */
    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network at all.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void answerCheck(int code, int versionCode) {
        checkCode = code;
        checkVersion = versionCode;
    }

    /** Runs the main looper and the update service commands until the condition holds. */
    private <T> T await(Callable<T> condition) throws Exception {
        // Polls for up to 10 seconds with 20 ms sleeps, then fails with "timed out".
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent command;
            // Each recorded AppUpdateService command is run here on a newly built service, and
            // install commands are counted on the way. Other services are drained and ignored.
            while ((command = shadowOf(app).getNextStartedService()) != null) {
                if (AppUpdateService.class.getName().equals(command.getComponent().getClassName())) {
                    if ("method-startI".equals(command.getStringExtra("extra-method"))) {
                        installCommands++;
                    }
                    Robolectric.buildService(AppUpdateService.class, command).create().startCommand(0, 1);
                }
            }
            T result = condition.call();
            // Any non-null result other than Boolean.FALSE ends the wait, so both Intent and
            // Boolean conditions can use this helper.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Taps "check for update" in settings and returns the screen it then opens. */
    private Intent checkFromSettings() throws Exception {
        final Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_update).performClick();
        // The checking dialog must be up right after the tap and gone once the next screen has
        // been started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent next = await(new Callable<Intent>() {
            @Override
            public Intent call() {
                // getNextStartedActivity consumes the intent, and null keeps await polling.
                return shadowOf(settings).getNextStartedActivity();
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return next;
    }

    @Test
    public void manualCheckOpensTheUpdateOrTheNoUpdateScreen() throws Exception {
        answerCheck(200, 1);
        // Version code 1 gives the no-update screen; version code 2 gives the update screen with
        // the version name and size from the answer.
        assertEquals(NoUpdateActivity.class.getName(), checkFromSettings().getComponent().getClassName());

        answerCheck(200, 2);
        Intent update = checkFromSettings();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("2.0", update.getStringExtra(UpdateUtils.UPDATE_VERSION_NAME));
        assertEquals(apk.length, update.getLongExtra(UpdateUtils.UPDATE_FILE_SIZE, 0));
        Activity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        // The screen shows diog_msg taken from the dspt JSON string.
        assertEquals("Faster clones", ((TextView) screen.findViewById(R.id.update_desc)).getText().toString());
    }

    /** With home behind settings, a found update is downloaded only after the user's tap. */
    @Test
    public void foundUpdateWaitsForTheTapWithHomeBehind() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Clears what home started, so only the check's launch is read afterwards.
        shadowOf(app).clearNextStartedActivities();
        answerCheck(200, 2);
        Intent start = checkFromSettings();
        // Time for a download the check would start by itself to reach the server.
        final long end = System.currentTimeMillis() + 1000;
        // Waits one second while pumping, so any command the check queued would have run and
        // reached the server.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        // Only the check request reached the server, so nothing was downloaded before the tap.
        assertEquals(1, server.requests.size());

        Activity screen = Robolectric.buildActivity(UpdateActivity.class, start).setup().get();
        screen.findViewById(R.id.btn_update).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return installCommands > 0;
            }
        });
        // The second request, made after the tap, is for the archive.
        assertEquals("/app.apk", server.requests.get(1).path);
    }

    @Test
    public void networkErrorClosesTheCheckingDialog() throws Exception {
        // A 500 answer is sent without a body, and the flow still ends on the no-update screen
        // with the dialog closed.
        answerCheck(500, 0);
        assertEquals(NoUpdateActivity.class.getName(), checkFromSettings().getComponent().getClassName());
    }

    /**
     * Over mobile data the screen asks first; the download then shows its progress in a dialog
     * and a notification, and ends with the install request, which reads the archive through the
     * app's provider.
     */
    @Test
    public void updateScreenDownloadsWithProgressAndAsksToInstall() throws Exception {
        answerCheck(200, 2);
        Intent start = checkFromSettings();
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionCode = 2;
        // Registers archive info for the path the download is saved to, built from the download
        // directory and the stored file name. The shadow package manager then answers for that
        // file as version 2 of this package.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(UpdateManager.getInstance(app)
                .getDownloadDir(app, 0) + PrefUtil.getString(app, "pref-filename"), archive);
        // Mobile data is set before the tap so that the screen asks before downloading.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity screen = Robolectric.buildActivity(UpdateActivity.class, start).setup().get();
        screen.findViewById(R.id.btn_update).performClick();
        final CommonDialog ask = (CommonDialog) ShadowDialog.getLatestDialog();
        // No assistant offers the update (the assistant stand-in knows none): the mobile-data ask.
        assertEquals(app.getString(R.string.dialog_apn_network, FileSizeUtils.formatFileSize(apk.length)),
                ((TextView) ask.findViewById(R.id.common_dialog_description)).getText().toString());
        // Confirming the mobile-data ask starts the download.
        ask.findViewById(R.id.common_dialog_btn_continue).performClick();

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final List<Integer> percents = new ArrayList<Integer>();
        Intent install = await(new Callable<Intent>() {
            @Override
            public Intent call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                // Progress is sampled only while the progress dialog, not the ask, is showing and
                // notification 1 is posted.
                if (latest != ask && latest.isShowing() && shadowOf(nm).getNotification(1) != null) {
                    percents.add(((ProgressBar) latest.findViewById(R.id.common_dialog_progressbar)).getProgress());
                }
                return shadowOf(app).getNextStartedActivity();
            }
        });
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // Reading the install URI through the content resolver must give back exactly the bytes
        // served.
        assertArrayEquals(apk, StreamUtils.readAll(app.getContentResolver().openInputStream(install.getData())));
        assertEquals(1, installCommands);
        // At least two samples, with the last above the first, show the progress moved; the list
        // is printed on failure.
        assertTrue(percents.toString(), percents.size() > 1 && percents.get(percents.size() - 1) > percents.get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // When the download is done, the progress dialog is closed and notification 1 is removed.
        assertNull(shadowOf(nm).getNotification(1));
    }

    /** A download that fails its MD5 check takes down its progress and posts the failure. */
    @Test
    public void failedDownloadPostsTheFailureNotification() throws Exception {
        answerCheck(200, 2);
        Intent start = checkFromSettings();
        // Changed after the check answered, so the served bytes no longer match the MD5 that came
        // with the check.
        apk[0] = 1;
        Activity screen = Robolectric.buildActivity(UpdateActivity.class, start).setup().get();
        screen.findViewById(R.id.btn_update).performClick();

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends when notification 2 is posted.
                return shadowOf(nm).getNotification(2) != null;
            }
        });
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog is still the progress CommonDialog, now dismissed.
        assertTrue(progress instanceof CommonDialog);
        assertFalse(progress.isShowing());
        assertNull(shadowOf(nm).getNotification(1));
        assertEquals(0, installCommands);
    }

    /**
     * With no network the check is not made: the stored update opens its screen at once, and
     * its download is refused with a toast.
     */
    @Test
    public void withoutNetworkTheStoredUpdateShowsAndItsDownloadIsRefused() throws Exception {
        // An update answer is put straight into prefs, as if an earlier check had stored it.
        PrefUtil.putString(app, "pref-update-info", update(2).toString());
        setNetwork(-1);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_update).performClick();
        // No checking dialog is shown, because the screen opens straight away.
        assertNull(ShadowDialog.getLatestDialog());
        Intent start = shadowOf(settings).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), start.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(UpdateActivity.class, start).setup().get();
        screen.findViewById(R.id.btn_update).performClick();
        assertEquals(app.getString(R.string.update_no_network), ShadowToast.getTextOfLatestToast());
        // Drains every recorded service start and requires that none is the update service.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(AppUpdateService.class.getName().equals(started.getComponent().getClassName()));
        }
        // No request reached the server at all.
        assertTrue(server.requests.isEmpty());
    }

    /**
     * An archive already downloaded for the stored update is installed from the update screen
     * without a download, but only when its MD5 matches.
     */
    @Test
    public void preDownloadedArchiveInstallsOnlyWhenItsMd5Matches() throws Exception {
        // The archive path is the download directory plus the stored file name, the same place a
        // download writes to.
        File archive = new File(UpdateManager.getInstance(app).getDownloadDir(app, 0) + PrefUtil.getString(app, "pref-filename"));
        // fp points the stored update at that file.
        PrefUtil.putString(app, "pref-update-info", update(2).put("fp", archive.getPath()).toString());
        Intent start = new Intent(app, UpdateActivity.class).putExtra(UpdateUtils.UPDATE_VERSION_NAME, "2.0")
                .putExtra(UpdateUtils.UPDATE_DESCRIPTION, "{\"diog_msg\":\"Faster clones\"}");
        archive.getParentFile().mkdirs();
        // Ten zero bytes fail the MD5 check, so the button keeps its plain upgrade text.
        Files.write(archive.toPath(), new byte[10]);
        Activity stale = Robolectric.buildActivity(UpdateActivity.class, start).setup().get();
        assertEquals(app.getString(R.string.upgrade_now), ((TextView) stale.findViewById(R.id.btn_update)).getText().toString());

        // The real bytes match the stored MD5, so the button offers the local file and a tap goes
        // straight to the install intent.
        Files.write(archive.toPath(), apk);
        Activity screen = Robolectric.buildActivity(UpdateActivity.class, start).setup().get();
        TextView button = (TextView) screen.findViewById(R.id.btn_update);
        assertEquals(app.getString(R.string.upgrade_has_local_file), button.getText().toString());
        button.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install intent's data path is the archive's absolute path.
        assertEquals(archive.getAbsolutePath(), install.getData().getPath());
        assertTrue(server.requests.isEmpty());
    }
}
