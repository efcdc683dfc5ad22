/*
 * Tests each outcome of a clone's launch check against the real app on the shadow device, started
 * both from a tap on the home grid and from a desktop shortcut. setUp reuses
 * HomeScreensTest.prepare and install and keeps the real PackageInfo, so realApp can change its
 * version or flags and register it again. The helpers read the latest dialog's text, press its
 * buttons and report the next started activity. tap and launch reset ShadowDialog first, so
 * dialog() returns null when a launch shows no dialog. The steps inside each test build on one
 * another, since each change to the real app persists.
 */
package com.baidu.multiaccount.home;

import static com.baidu.multiaccount.home.HomeScreensTest.await;
import static com.baidu.multiaccount.home.HomeScreensTest.cell;
import static com.baidu.multiaccount.home.HomeScreensTest.home;
import static com.baidu.multiaccount.home.HomeScreensTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.engine.stub.StubShortcutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A clone's launch checks the real app: from the home grid and from a desktop
 * shortcut, a missing, newer, older or SD-card real app leads to its dialog, the upgrade or home.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchChecksTest {
    private static final String CHAT = "com.example.chat";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The real app's PackageInfo, changed in place by realApp and the tests, so each step sees
     * every earlier change.
     */
    private PackageInfo real;

    @Before
    public void setUp() throws Exception {
        HomeScreensTest.prepare();
        real = install(CHAT, "Chat", true);
    }

    @After
    public void tearDown() {
        HomeScreensTest.uninstallAll();
    }

    /** The real app changed on the device: a new version, or its flags added. */
    private void realApp(int versionCode, int flags) {
        real.versionCode = versionCode;
        // Flags are OR-ed and never cleared, so once FLAG_EXTERNAL_STORAGE is added it stays for
        // the rest of that test.
        real.applicationInfo.flags |= flags;
        // Registering the same package again replaces the shadow package manager's copy with the
        // changed info.
        shadowOf(app.getPackageManager()).installPackage(real);
    }

    /** The text of the dialog shown since the last tap or launch, or null. */
    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown since the last ShadowDialog.reset().
        return dialog == null ? null
                : ((TextView) dialog.findViewById(R.id.common_dialog_description)).getText().toString();
    }

    private static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Takes the next started intent off the shadow's queue, so a second call sees the launch
        // after it; null if nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    private void tap(HomeActivity home) {
        // Resetting first keeps a dialog from an earlier tap from being read as this tap's result.
        ShadowDialog.reset();
        cell(home, "Chat").findViewById(R.id.item_app_icon).performClick();
    }

    private static void awaitToast(final String text) throws Exception {
        // Upgrade toasts arrive after background work, so the looper is run until the expected
        // text appears.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A newer real app offers the upgrade, which fails while the real app has no archive. */
    @Test
    public void homeTapChecksTheRealApp() throws Exception {
        HomeActivity home = home();
        String archive = real.applicationInfo.sourceDir;
        // Without an archive path, the offered upgrade has nothing to copy and should fail with a
        // toast.
        real.applicationInfo.sourceDir = null;
        realApp(5, 0);
        tap(home);
        press(R.id.common_dialog_btn_continue);
        awaitToast(app.getString(R.string.upgrade_failed));
        // A failed upgrade must not leave the clone marked as upgrading, or later taps would get
        // the upgrading toast.
        assertFalse(AppUtils.isAppUpgrading(CHAT));

        // With the archive restored, version 5 is still newer than the clone, so the same dialog
        // comes back.
        real.applicationInfo.sourceDir = archive;
        realApp(5, 0);
        tap(home);
        assertEquals(app.getString(R.string.need_upgrade), dialog());
        press(R.id.common_dialog_btn_continue);
        awaitToast(app.getString(R.string.upgrade_done, "Chat"));
        // After the upgrade the clone reports version 5, the same as the real app.
        assertEquals(5, MASDKHelper.getPackageInfo(CHAT, 0, 0).versionCode);
        assertFalse(AppUtils.isAppUpgrading(CHAT));

        // Version 1 is now older than the clone's 5, which leads to the upgrade_outside dialog.
        realApp(1, 0);
        tap(home);
        assertEquals(app.getString(R.string.upgrade_outside), dialog());
        // Cancel acts as "don't remind": the next tap shows no dialog and goes straight to the
        // loading screen.
        press(R.id.common_dialog_btn_cancel);
        tap(home);
        assertNull(dialog());
        assertEquals(LoadingActivity.class.getName(), started(home));

        // Version 5 matches the clone again, so only the SD-card flag triggers a dialog; continue
        // still launches.
        realApp(5, ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        tap(home);
        assertEquals(app.getString(R.string.external_storage), dialog());
        press(R.id.common_dialog_btn_continue);
        assertEquals(LoadingActivity.class.getName(), started(home));

        // With the real app deleted from the device, the check reports it uninstalled.
        shadowOf(app.getPackageManager()).deletePackage(CHAT);
        tap(home);
        assertEquals(app.getString(R.string.app_uninstalled), dialog());
    }

    private Intent shortcut() {
        // createShortcut sends a broadcast, and the last broadcast sent is taken as that
        // shortcut's.
        AppUtils.createShortcut(app, CHAT);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    private Activity launch(Intent shortcut) {
        ShadowDialog.reset();
        // Each launch builds a new shortcut activity, after a reset so no earlier dialog is read.
        return Robolectric.buildActivity(StubShortcutActivity.class, shortcut).setup().get();
    }

    /**
     * An upgrading clone or a newer real app sends the shortcut to home, which shows the toast or
     * the upgrade dialog once for its launch intent and again for a new one.
     */
    @Test
    public void shortcutHandsHomeTheUpgrade() throws Exception {
        Intent shortcut = shortcut();
        // A real app newer than the clone makes the shortcut hand over to home rather than launch.
        realApp(5, 0);
        Activity stub = launch(shortcut);
        Intent toHome = shadowOf(stub).getNextStartedActivity();
        // The UPGRADE extra tells home which case it got, here INNER_UPGRADE; -1 marks a missing
        // extra.
        assertEquals(AppUtils.INNER_UPGRADE, toHome.getIntExtra(AppUtils.UPGRADE, -1));
        assertTrue(stub.isFinishing());

        ShadowDialog.reset();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, toHome).setup();
        assertEquals(app.getString(R.string.need_upgrade), dialog());
        // Cancelling the upgrade still opens the clone through the loading screen.
        press(R.id.common_dialog_btn_cancel);
        assertEquals(LoadingActivity.class.getName(), started(home.get()));
        ShadowDialog.reset();
        // Going through stop and restart must not show the dialog again, so the launch intent is
        // handled only once.
        home.pause().stop().restart().start().resume();
        assertNull(dialog());

        // While the clone is marked as upgrading, the shortcut sends IS_UPGRADING instead, and a
        // new intent to the running home shows the toast.
        AppUtils.addAppUpgrading(CHAT);
        try {
            toHome = shadowOf(launch(shortcut)).getNextStartedActivity();
            assertEquals(AppUtils.IS_UPGRADING, toHome.getIntExtra(AppUtils.UPGRADE, -1));
            home.newIntent(toHome);
            assertEquals(app.getString(R.string.upgrading), ShadowToast.getTextOfLatestToast());
        } finally {
            // The upgrading mark is removed in finally, so a failed assertion does not leave the
            // clone marked as upgrading for later tests.
            AppUtils.removeAppUpgrading(CHAT);
        }
    }

    /**
     * An older, SD-card or missing real app asks first: continue opens the loading screen, "don't
     * remind" opens it straight on the next launch, back just closes.
     */
    @Test
    public void shortcutRemindsUntilToldNotTo() throws Exception {
        Intent shortcut = shortcut();
        realApp(5, 0);
        // The clone is made again while the real app is at version 5, so setting the real app to 1
        // next makes it older than the clone.
        MASDKHelper.installPackageByName(CHAT, 6);
        realApp(1, 0);
        Activity stub = launch(shortcut);
        assertEquals(app.getString(R.string.upgrade_outside), dialog());
        // The shortcut activity stays open while its dialog waits for an answer.
        assertFalse(stub.isFinishing());
        press(R.id.common_dialog_btn_cancel);
        assertTrue(stub.isFinishing());
        stub = launch(shortcut);
        assertNull(dialog());
        assertEquals(LoadingActivity.class.getName(), started(stub));

        // The SD-card case asks on every launch here; continue starts the loading screen and
        // finishes the shortcut activity.
        realApp(5, ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        stub = launch(shortcut);
        assertEquals(app.getString(R.string.external_storage), dialog());
        press(R.id.common_dialog_btn_continue);
        assertEquals(LoadingActivity.class.getName(), started(stub));
        assertTrue(stub.isFinishing());

        shadowOf(app.getPackageManager()).deletePackage(CHAT);
        stub = launch(shortcut);
        assertEquals(app.getString(R.string.app_uninstalled), dialog());
        // Back on the missing-app dialog closes it and finishes the shortcut activity without
        // starting anything.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(stub.isFinishing());
        assertNull(started(stub));
    }
}
