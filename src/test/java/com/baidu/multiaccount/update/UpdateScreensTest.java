package com.baidu.multiaccount.update;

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

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.net.Md5Util;
import app.net.PrefUtil;
import app.net.RequestManager;
import app.net.ServerConfig;
import app.net.TestServer;
import app.net.UpdateManager;

/**
 * Jobs 18 and 19 through the screens: settings' update check shows the update screen, the
 * no-update screen, or closes on a network error; the update screen downloads with progress.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] apk = new byte[300000];
    private TestServer server;
    private volatile int checkCode;
    private volatile int checkVersion;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        ServerConfig.upgradeUrl = server.url("/check");
        server.on("/app.apk", new TestServer.Responder() {
            @Override
            public void respond(HttpExchange exchange, int index) throws IOException {
                // Sent in parts, so the download reports its progress on the way.
                exchange.sendResponseHeaders(200, apk.length);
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
                    String body = new JSONObject().put("ava", true).put("vc", checkVersion).put("vn", "2.0")
                            .put("url", server.url("/app.apk")).put("dspt", "{\"diog_msg\":\"Faster clones\"}")
                            .put("md5", Md5Util.toHexString(MessageDigest.getInstance("MD5").digest(apk)))
                            .put("pkg", app.getPackageName()).put("prt", 0).put("size", apk.length).toString();
                    TestServer.send(exchange, checkCode, checkCode == 200 ? body.getBytes("UTF-8") : null);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
        TestServer.reset(UpdateManager.class, "instance");
        TestServer.reset(RequestManager.class, "instance");
        TestServer.reset(ma.core.UpdateManager.class, "instance");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("30820100")};
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void answerCheck(int code, int versionCode) {
        checkCode = code;
        checkVersion = versionCode;
    }

    /** Runs the main looper and the update service commands until the condition holds. */
    private <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent command;
            while ((command = shadowOf(app).getNextStartedService()) != null) {
                if (AppUpdateService.class.getName().equals(command.getComponent().getClassName())) {
                    Robolectric.buildService(AppUpdateService.class, command).create().startCommand(0, 1);
                }
            }
            T result = condition.call();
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
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent next = await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(settings).getNextStartedActivity();
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return next;
    }

    @Test
    public void manualCheckOpensTheUpdateOrTheNoUpdateScreen() throws Exception {
        answerCheck(200, 1);
        assertEquals(NoUpdateActivity.class.getName(), checkFromSettings().getComponent().getClassName());

        answerCheck(200, 2);
        Intent update = checkFromSettings();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("2.0", update.getStringExtra(UpdateUtils.UPDATE_VERSION_NAME));
        assertEquals(apk.length, update.getLongExtra(UpdateUtils.UPDATE_FILE_SIZE, 0));
        Activity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        assertEquals("Faster clones", ((TextView) screen.findViewById(R.id.update_desc)).getText().toString());
    }

    @Test
    public void networkErrorClosesTheCheckingDialog() throws Exception {
        answerCheck(500, 0);
        assertEquals(NoUpdateActivity.class.getName(), checkFromSettings().getComponent().getClassName());
    }

    /**
     * Over mobile data the screen asks first; the download then shows its progress in a dialog
     * and a notification, and ends with the install request.
     */
    @Test
    public void updateScreenDownloadsWithProgressAndAsksToInstall() throws Exception {
        answerCheck(200, 2);
        Intent start = checkFromSettings();
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionCode = 2;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(UpdateManager.getInstance(app)
                .getDownloadDir(app, 0) + PrefUtil.getString(app, "pref-filename"), archive);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity screen = Robolectric.buildActivity(UpdateActivity.class, start).setup().get();
        screen.findViewById(R.id.btn_update).performClick();
        final CommonDialog ask = (CommonDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.common_dialog_btn_continue).performClick();

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final List<Integer> percents = new ArrayList<Integer>();
        Intent install = await(new Callable<Intent>() {
            @Override
            public Intent call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != ask && latest.isShowing() && shadowOf(nm).getNotification(1) != null) {
                    percents.add(((ProgressBar) latest.findViewById(R.id.common_dialog_progressbar)).getProgress());
                }
                return shadowOf(app).getNextStartedActivity();
            }
        });
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertTrue(percents.toString(), percents.size() > 1 && percents.get(percents.size() - 1) > percents.get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(nm).getNotification(1));
    }
}
