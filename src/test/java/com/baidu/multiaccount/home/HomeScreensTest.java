/*
 * Robolectric tests drive the home screen of the clone app and the screens it opens. setUp
 * prepares the engine's content provider and marks the guide and splash as seen. Each test then
 * registers fake device apps with the shadow package manager, clones them through MASDKHelper,
 * builds HomeActivity and runs the main looper until the grid has loaded. The static helpers are
 * shared with LaunchChecksTest, so the order matters: prepare before any activity is built,
 * install before home, and uninstallAll after each test so clones do not carry into the next one.
 * Tests then tap cells, menus, tabs and broadcasts and follow the next started activity, dialog or
 * toast.
 */
package com.baidu.multiaccount.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.applocks.AppLocksFragment;
import com.baidu.multiaccount.applocks.db.AppLocksDbHelper;
import com.baidu.multiaccount.applocks.utils.AppLocksConfig;
import com.baidu.multiaccount.engine.MACoreProvider;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.engine.stub.StubShortcutActivity;
import com.baidu.multiaccount.home.models.PackageAppData;
import com.baidu.multiaccount.notificationstorage.NotificationStorageFragment;
import com.baidu.multiaccount.splash.SplashActivity;
import com.baidu.multiaccount.splash.WelcomeActivity;
import com.baidu.multiaccount.utils.GlobalConfigsMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * The home screen and what it opens, through the screens as the program joins them (adding an
 * app is in AddAppRulesTest).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    private static final String CHAT = "com.example.chat";
    /**
     * The package whose messenger broadcasts raise the badge in messengerEventRaisesTheBadge.
     */
    private static final String QQ = "com.tencent.mobileqq";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // prepare is static so LaunchChecksTest can run the same setup before its own install.
        prepare();
    }

    /** The engine's provider, and the guide and splash seen. */
    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the engine's provider under its authority before any MASDKHelper call or
        // activity in the test can reach it.
        Robolectric.setupContentProvider(MACoreProvider.class, MACoreProvider.AUTHORITY);
        // The guide and the daily splash have been seen.
        GlobalConfigsMgr.setWizardRun(app);
        GlobalConfigsMgr.setWizardVersion(app, WelcomeActivity.VERSION);
        // Stamping the last splash time with the current time keeps the daily splash from being
        // due, so home() lands on the grid and does not start SplashActivity.
        GlobalConfigsMgr.setLastSplashTime(app, System.currentTimeMillis());
        GlobalConfigsMgr.setFirstLaunch(app, false);
    }

    @After
    public void tearDown() {
        // Removes every clone after each test, so a package cloned here is not still listed by the
        // engine when the next test starts.
        uninstallAll();
    }

    /** Through AppUtils, so its cache of clones forgets them too. */
    public static void uninstallAll() {
        // The installed list is read once, before the loop removes anything from it.
        for (String pkg : MASDKHelper.getInstalledPackageNames(0, 0)) {
            AppUtils.removeVirtualApp(pkg, 0);
        }
    }

    /** An app on the device with a launcher activity; cloned too when clone is set. */
    public static PackageInfo install(String pkg, String label, boolean clone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The archive is named after the package and written to the cache directory, so sourceDir
        // points at a file that exists; it holds only the two bytes a ZIP archive starts with.
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[]{'P', 'K'});
        out.close();
        PackageInfo real = new PackageInfo();
        real.packageName = pkg;
        real.applicationInfo = new ApplicationInfo();
        real.applicationInfo.packageName = pkg;
        // The label is what the grid shows and what cell() and the dialogs match on.
        real.applicationInfo.nonLocalizedLabel = label;
        real.applicationInfo.sourceDir = apk.getPath();
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".Main";
        main.applicationInfo = real.applicationInfo;
        // Registering the package, an activity and a MAIN/LAUNCHER filter for that activity makes
        // the app show up as launchable on the shadow device.
        shadowOf(app.getPackageManager()).installPackage(real);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, main.name), launcher);
        if (clone) {
            // The clone result is asserted here, so a failed clone stops the test at this line
            // rather than later as a missing grid cell.
            assertTrue(MASDKHelper.isInstallSuccess(MASDKHelper.installPackageByName(pkg, 6)));
        }
        return real;
    }

    /** Runs the main looper, with its clock, until the condition holds. */
    static <T> T await(Callable<T> condition) throws Exception {
        // Waits for at most 30 seconds of wall time. Each round advances the main looper's clock
        // by 100 ms, so delayed posts run, and the 10 ms sleep gives background threads time to
        // work.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = condition.call();
            // Any non-null result except Boolean.FALSE ends the wait. For example, false keeps
            // looping, while true or the ViewGroup that menu() waits for is returned.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The home screen with its grid of clones loaded. */
    static HomeActivity home() throws Exception {
        // setup() runs create, start and resume, but the grid fills in later, so the wait lasts
        // until the loading layout is hidden.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.loading_layout).getVisibility() == View.GONE;
            }
        });
        return home;
    }

    /** The grid cell of the clone named label, or null. */
    static View cell(Activity home, String label) {
        // Only the grid's current child views are scanned, so a cell that is not laid out is
        // reported as null.
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.app_installed);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.item_app_name);
            // Children without a name view are skipped instead of failing the cast.
            if (name != null && label.equals(name.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    public static Fragment openTab(HomeActivity home, int tab) {
        home.findViewById(tab).performClick();
        // Idling one second lets the fragment transaction from the click run before the lookup;
        // the result is null if nothing is under SUB_TAG.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home.getFragmentManager().findFragmentByTag(HomeActivity.SUB_TAG);
    }

    /** Taps the item of the clone's dot menu, as the popup shows it. */
    static void menu(HomeActivity home, String label, int item) throws Exception {
        // The cell must exist; the dot button opens a popup instead of launching the clone.
        cell(home, label).findViewById(R.id.btn_dot).performClick();
        // The popup appears asynchronously, so the wait lasts until the latest popup window exists
        // and its content has the tracks container.
        ViewGroup tracks = await(new Callable<ViewGroup>() {
            @Override
            public ViewGroup call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null ? null
                        : (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                        .getContentView().findViewById(R.id.quickaction2_tracks);
            }
        });
        // item is the index among the popup's tracks; the tests use 1 to make a shortcut and 2 to
        // delete.
        tracks.getChildAt(item).performClick();
    }

    @Test
    public void homeListsClonesAndOpensTheTabs() throws Exception {
        install(CHAT, "Chat", true);
        HomeActivity home = home();
        assertNotNull(cell(home, "Chat"));
        // A hidden empty view shows the grid holds at least one clone.
        assertEquals(View.GONE, home.findViewById(R.id.empty_view).getVisibility());

        // Each tab puts its own fragment under SUB_TAG, so the second tap replaces the first.
        assertTrue(openTab(home, R.id.tab_trans_normal) instanceof NotificationStorageFragment);
        assertTrue(openTab(home, R.id.tab_lock_normal) instanceof AppLocksFragment);
        // Back removes the sub fragment; idle() runs the pending transaction before the tag lookup
        // and the check that the settings menu layout is visible again.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getFragmentManager().findFragmentByTag(HomeActivity.SUB_TAG));
        assertEquals(View.VISIBLE, home.findViewById(R.id.setting_menu_layout).getVisibility());
    }

    @Test
    public void firstRunShowsTheGuideThenTheDailySplash() throws Exception {
        // Resetting the wizard version and clearing the global_configs preferences puts home back
        // into first-run state, so it starts the guide.
        GlobalConfigsMgr.setWizardVersion(app, 0);
        app.getSharedPreferences("global_configs", Context.MODE_PRIVATE).edit().clear().commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
        ((android.support.v4.view.ViewPager) welcome.findViewById(R.id.pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.enter_home).performClick();
        assertTrue(welcome.isFinishing());

        // A second home now starts the splash, because the guide counts as seen but the last
        // splash time was cleared above.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingACloneLoadsItIntoAStubSlot() throws Exception {
        install(CHAT, "Chat", true);
        HomeActivity home = home();
        cell(home, "Chat").findViewById(R.id.item_app_icon).performClick();
        Intent loading = shadowOf(home).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());

        // The loading screen is built from the intent the tap started, so it gets the same extras.
        Activity screen = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        assertEquals("Chat", ((TextView) screen.findViewById(R.id.app_name)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The launch into the stub slot is recorded on the application, not on the loading screen,
        // and happens only after the looper idles.
        Intent stub = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.multiaccount.stub.StubDialog$DialogSlot0", stub.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** A cell tapped after an earlier one was taken out reports where it now is. */
    @Test
    public void tapAfterARemovalReportsTheCellsNewPosition() throws Exception {
        install(CHAT, "Chat", true);
        install(QQ, "QQ", true);
        HomeActivity home = home();
        // The adapter is taken from the grid so the listener replaces the one HomeActivity set.
        AppInstalledAdapter adapter = (AppInstalledAdapter) ((RecyclerView) home.findViewById(R.id.app_installed))
                .getAdapter();
        final int[] tapped = {-1};
        adapter.setAppClickListener(new AppInstalledAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(int position, PackageAppData data) {
                tapped[0] = position;
            }
        });
        // Removing entry 0 moves the old entry 1 to position 0; a tap that reported a stale bound
        // position would give 1 instead of 0.
        adapter.remove(adapter.getList().get(0));
        // One second of looper time lets the removal lay out again, so cell() finds the moved
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell(home, adapter.getList().get(0).getName()).findViewById(R.id.item_app_icon).performClick();
        assertEquals(0, tapped[0]);
    }

    /** Two entries of one clone are one entry in a set. */
    @Test
    public void entriesOfOneCloneAreOneInASet() throws Exception {
        install(CHAT, "Chat", true);
        // Two PackageAppData built from the same package name must compare equal and hash alike
        // for the set to hold one entry. The clone is installed first so they can be built.
        assertEquals(1, new HashSet<PackageAppData>(Arrays.asList(new PackageAppData(CHAT),
                new PackageAppData(CHAT))).size());
    }

    @Test
    public void menuDeletesAClone() throws Exception {
        install(CHAT, "Chat", true);
        HomeActivity home = home();
        // Item 2 of the dot menu asks for deletion; the continue button of the confirm dialog
        // carries it out.
        menu(home, "Chat", 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_continue).performClick();
        assertEquals(app.getString(R.string.deleted, "Chat"), ShadowToast.getTextOfLatestToast());
        final View empty = home.findViewById(R.id.empty_view);
        // Deleting finishes in the background, so the wait lasts until the engine no longer lists
        // the clone and the grid shows its empty view.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MASDKHelper.isAppInstalled(CHAT) && empty.getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * The desktop shortcut the menu makes opens the loading screen; once the clone is gone it
     * opens the add screen with a note.
     */
    @Test
    public void shortcutLaunchesTheCloneOrAsksToAddIt() throws Exception {
        install(CHAT, "Chat", true);
        // Item 1 of the dot menu sends the launcher's install-shortcut broadcast.
        menu(home(), "Chat", 1);
        Intent made = null;
        // If several shortcut broadcasts were sent, the last one is kept.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                made = sent;
            }
        }
        assertEquals("Chat", made.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The inner intent is what the launcher would fire when the shortcut is tapped.
        Intent shortcut = made.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        Activity stub = Robolectric.buildActivity(StubShortcutActivity.class, shortcut).setup().get();
        Intent loading = shadowOf(stub).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // The package travels to the loading screen in the "_MA_e_pkgname_" extra.
        assertEquals(CHAT, loading.getStringExtra("_MA_e_pkgname_"));

        // With the clone gone, the same shortcut intent sends the user to the add screen and shows
        // the not-installed toast.
        MASDKHelper.uninstallPackageAsUser(CHAT, 0);
        stub = Robolectric.buildActivity(StubShortcutActivity.class, shortcut).setup().get();
        assertEquals(AddAppActivity.class.getName(),
                shadowOf(stub).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.vapp_not_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messengerEventRaisesTheBadge() throws Exception {
        install(QQ, "QQ", true);
        final HomeActivity home = home();

        // Two new-message broadcasts should leave the badge showing 2.
        app.sendBroadcast(new Intent("_MA_action_com.tencent.msg.newmessage"));
        app.sendBroadcast(new Intent("_MA_action_com.tencent.msg.newmessage"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView badge = badge(cell(home, "QQ"));
                return badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString());
            }
        });
        // A process-starting broadcast should hide the badge again.
        app.sendBroadcast(new Intent("_MA_action_com.tencent.process.starting"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(cell(home, "QQ")).getVisibility() == View.GONE;
            }
        });
    }

    private static TextView badge(View cell) {
        ViewGroup bg = (ViewGroup) cell.findViewById(R.id.item_bg);
        // The badge is taken to be the last child of the cell's item_bg group.
        return (TextView) bg.getChildAt(bg.getChildCount() - 1);
    }

    @Test
    public void appLockTabLocksAClone() throws Exception {
        install(CHAT, "Chat", true);
        // The lock password is marked as finished before home is built; the test then expects one
        // tap on the lock button to lock the app.
        AppLocksConfig.setPasswordFinish(app, true);
        HomeActivity home = home();
        ListView list = (ListView) openTab(home, R.id.tab_lock_normal).getView().findViewById(R.id.listview);
        // Row 0 is Chat because it is the only clone.
        View row = list.getChildAt(0);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        row.findViewById(R.id.btn_lock).performClick();

        assertTrue(AppLocksDbHelper.isAppLocked(app, CHAT));
        assertEquals(app.getString(R.string.applocks_lock_app_success_tip, "Chat"), ShadowToast.getTextOfLatestToast());
        // Idling lets the list refresh; the row is read again because the old view may have been
        // rebound.
        shadowOf(Looper.getMainLooper()).idle();
        row = list.getChildAt(0);
        assertEquals(app.getString(R.string.applocks_main_unlock_btn),
                ((TextView) row.findViewById(R.id.btn_lock)).getText().toString());
    }
}
