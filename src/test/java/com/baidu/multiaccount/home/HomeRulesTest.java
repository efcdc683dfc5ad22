/*
 * Checks home screen rules and how a disguise appears on home, on the loading screen and on
 * shortcuts, all through HomeScreensTest's shared helpers. The rules covered are the update bubble
 * and red dot, the shortcut and recommended-app guide cards, and the app-lock result toasts. setUp
 * clears the stored update manager instances so update info is read again, and tearDown uninstalls
 * every clone. Several tests build fresh home screens mid-test to show that a state persists past
 * the current screen. Looper idling makes posted UI work run before views are read.
 */
package com.baidu.multiaccount.home;

import static com.baidu.multiaccount.home.HomeScreensTest.await;
import static com.baidu.multiaccount.home.HomeScreensTest.cell;
import static com.baidu.multiaccount.home.HomeScreensTest.home;
import static com.baidu.multiaccount.home.HomeScreensTest.install;
import static com.baidu.multiaccount.home.HomeScreensTest.menu;
import static com.baidu.multiaccount.home.HomeScreensTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity;
import com.baidu.multiaccount.applocks.service.AppLockManager;
import com.baidu.multiaccount.applocks.utils.AppLocksConfig;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.transfiguration.TransAppInfo;
import com.baidu.multiaccount.transfiguration.TransEditActivity;
import com.baidu.multiaccount.transfiguration.TransfigurationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.net.PrefUtil;
import app.net.TestServer;

/**
 * The rules the home screen rests on (update bubble and red dot, guide cards, app-lock result
 * toasts) and the disguise as home, the loading screen and the shortcuts show it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeRulesTest {
    private static final String CHAT = "com.example.chat";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HomeScreensTest.prepare();
        // Resets the field named instance in both UpdateManager classes so that an instance left
        // by an earlier test is not reused.
        TestServer.reset(app.net.UpdateManager.class, "instance");
        TestServer.reset(ma.core.UpdateManager.class, "instance");
    }

    @After
    public void tearDown() {
        HomeScreensTest.uninstallAll();
    }

    private void storeUpdate(int versionCode) {
        // Stores update info under pref-update-info as available, with the given version code,
        // version name 2.0 and a local URL. The bubble count is kept per version code.
        PrefUtil.putString(app, "pref-update-info", "{\"ava\":true,\"vc\":" + versionCode
                + ",\"vn\":\"2.0\",\"url\":\"http://localhost/app.apk\"}");
    }

    /** A home screen that has got the window focus. */
    private static HomeActivity focusedHome() {
        // Builds and sets up a home screen, gives it window focus, then idles the main looper so
        // work posted on focus has run before the caller looks at views.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static boolean shown(Activity activity, int id) {
        // True only for VISIBLE; INVISIBLE and GONE both count as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void updateBubbleShowsThreeTimesPerVersionAndTheRedDotUntilSettingsOpen() {
        storeUpdate(2);
        // For version 2, each of the first three focused home screens shows the bubble. The fourth
        // does not, but it still shows the red dot on the menu.
        for (int i = 0; i < 3; i++) {
            assertTrue(shown(focusedHome(), R.id.update_bubble));
        }
        HomeActivity home = focusedHome();
        assertFalse(shown(home, R.id.update_bubble));
        assertTrue(shown(home, R.id.more_reddot));
        // Opening settings from the menu clears the red dot for home screens built later.
        home.findViewById(R.id.setting_menu_layout).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shown(focusedHome(), R.id.more_reddot));

        // Version 3 brings back both the bubble and the dot. The bubble hides itself once the
        // looper has been advanced seven seconds.
        storeUpdate(3);
        home = focusedHome();
        assertTrue(shown(home, R.id.update_bubble));
        assertTrue(shown(home, R.id.more_reddot));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(shown(home, R.id.update_bubble));
    }

    /**
     * A shortcut shows the card on the blocked shortcut (its button opens the FAQ); closed with
     * "don't show again" it stays away and only the toast remains.
     */
    @Test
    public void shortcutCardStaysAwayOnceRefused() throws Exception {
        install(CHAT, "Chat", true);
        HomeActivity home = home();
        // Menu entry 1 asks for a shortcut. After a second the guide card shows the text for
        // launchers without shortcut support.
        menu(home, "Chat", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(home, R.id.permission_guide_card));
        assertEquals(app.getString(R.string.shortcut_guide_card_no_adaption),
                ((TextView) home.findViewById(R.id.content_guide_card)).getText().toString());
        home.findViewById(R.id.btn_guide_card).performClick();
        assertEquals("com.baidu.ufosdk.ui.FeedbackFacePageActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ((CheckBox) home.findViewById(R.id.checkbox_guide_card)).setChecked(true);
        // With don't-show-again checked, closing hides the card. The next shortcut request only
        // shows the try-to-install toast.
        home.findViewById(R.id.close_guide_card).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown(home, R.id.permission_guide_card));
        // Toasts are cleared so the check sees only the toast from the second request.
        ShadowToast.reset();
        menu(home, "Chat", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.try_to_install_shortcut), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(home, R.id.permission_guide_card));
    }

    /** A WeChat clone brings its card, kept over restarts until its button closes it. */
    @Test
    public void wechatCardExpandsAndClosesForGood() throws Exception {
        install("com.tencent.mm", "WeChat", true);
        HomeActivity home = home();
        // The package-installed broadcast, addressed to this app's package, brings the
        // recommended-app card to the current home. A home built afterwards shows the card too,
        // because it persists.
        app.sendBroadcast(new Intent("com.baidu.multiaccount.action.PACKAGE_INSTALLED")
                .putExtra(AppUtils.ACTION_EXTRA_PACKAGENAME, "com.tencent.mm").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.weixin_guide_card_title_1),
                ((TextView) home.findViewById(R.id.title_guide_card)).getText().toString());
        // While collapsed, the card shows the first title and no action button. Expanding it shows
        // the long content.
        assertFalse(shown(home, R.id.btn_guide_card));
        assertTrue(shown(home(), R.id.permission_guide_card));

        home.findViewById(R.id.btn_expand_content).performClick();
        assertEquals(app.getString(R.string.weixin_guide_card_content_2long),
                ((TextView) home.findViewById(R.id.content_guide_card2)).getText().toString());
        // The card's button closes it both on this home and on any home built later.
        home.findViewById(R.id.btn_guide_card).performClick();
        assertFalse(shown(home, R.id.permission_guide_card));
        assertFalse(shown(home(), R.id.permission_guide_card));
    }

    /** Locking before a password is set, and unlocking, report through the gesture screen's result. */
    @Test
    public void appLockResultsShowTheirToasts() throws Exception {
        install(CHAT, "Chat", true);
        HomeActivity home = home();
        ListView list = (ListView) openTab(home, R.id.tab_lock_normal).getView().findViewById(R.id.listview);
        // With no password set, the lock button starts the gesture screen for a result. Cancelling
        // it shows the setup-failed toast. An OK result naming the package shows the locked toast
        // with the app's label.
        list.getChildAt(0).findViewById(R.id.btn_lock).performClick();
        Intent gesture = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(gesture, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.applocks_first_setting_password_fail_tip),
                ShadowToast.getTextOfLatestToast());
        Intent result = new Intent().putExtra("extra.app_pkg_name", CHAT);
        shadowOf(home).receiveResult(gesture, Activity.RESULT_OK, result);
        assertEquals(app.getString(R.string.applocks_lock_app_success_tip, "Chat"), ShadowToast.getTextOfLatestToast());

        // With the password marked finished and the app locked, the tab is reloaded by switching
        // away and back. The row's button then starts a check of the password from the unlock
        // path.
        AppLocksConfig.setPasswordFinish(app, true);
        AppLockManager.getInstance(app).appLockStateChanged(CHAT, true);
        ShadowToast.reset();
        openTab(home, R.id.tab_trans_normal);
        list = (ListView) openTab(home, R.id.tab_lock_normal).getView().findViewById(R.id.listview);
        list.getChildAt(0).findViewById(R.id.btn_lock).performClick();
        gesture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AppLocksGestureActivity.TYPE_CHECK_PASSWORD_FROM_UNLOCK_APP, gesture.getIntExtra("extra.from", 0));
        // Cancelling the unlock check shows no toast, and OK shows the unlocked toast with the
        // label.
        shadowOf(home).receiveResult(gesture, Activity.RESULT_CANCELED, result);
        assertNull(ShadowToast.getLatestToast());
        shadowOf(home).receiveResult(gesture, Activity.RESULT_OK, result);
        assertEquals(app.getString(R.string.applocks_unlock_app_success_tip, "Chat"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the last broadcast sent with the given action, or null if there is none; each later
     * match overwrites the earlier one.
     */
    private Intent lastShortcut(String action) {
        Intent found = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                found = sent;
            }
        }
        return found;
    }

    /**
     * A name and preset icon saved from the menu's editor show on home, on the loading screen and
     * on the shortcut; deleting the clone removes the shortcut by that name.
     */
    @Test
    public void disguiseShowsEverywhereAndItsShortcutGoesWithTheClone() throws Exception {
        install(CHAT, "Chat", true);
        // Menu entry 0 opens the disguise editor. It is built from the started intent, given the
        // name Notes and the fourth preset icon, and saved with ok.
        menu(home(), "Chat", 0);
        Activity editor = Robolectric.buildActivity(TransEditActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.edit_oldname)).setText("Notes");
        ((GridView) editor.findViewById(R.id.gridview)).getChildAt(3).findViewById(R.id.icon_image).performClick();
        editor.findViewById(R.id.ok).performClick();

        // The saved icon is read back from the stored JSON, so the same bitmap can be compared
        // pixel by pixel with what each screen shows.
        Bitmap disguise = TransfigurationHelper.jsonStringToTransInfo(
                TransfigurationHelper.getAppInfo(app, CHAT)).optIcon(app);
        HomeActivity home = home();
        // On home the clone now appears only under the disguise name.
        assertNull(cell(home, "Chat"));
        assertTrue(disguise.sameAs(((BitmapDrawable) ((ImageView) cell(home, "Notes")
                .findViewById(R.id.item_app_icon)).getDrawable()).getBitmap()));
        // The loading screen, given the package in _MA_e_pkgname_, shows the disguise name.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(app, LoadingActivity.class).putExtra("_MA_e_pkgname_", CHAT)).setup().get();
        assertEquals("Notes", ((TextView) loading.findViewById(R.id.app_name)).getText().toString());

        menu(home, "Notes", 1);
        // The shortcut made from menu entry 1 carries the disguise name and icon.
        Intent made = lastShortcut("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals("Notes", made.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(disguise.sameAs((Bitmap) made.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)));

        // Menu entry 2 deletes the clone once the dialog's continue button is pressed. The
        // uninstall is awaited because the test polls for it instead of checking at once.
        menu(home, "Notes", 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_continue).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MASDKHelper.isAppInstalled(CHAT);
            }
        });
        // The removal broadcast names the shortcut by its disguise name, and the saved disguise
        // info is gone.
        assertEquals("Notes", lastShortcut("com.android.launcher.action.UNINSTALL_SHORTCUT")
                .getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNull(TransfigurationHelper.getAppInfo(app, CHAT));
    }

    /** Deleting a clone asks the launcher to remove the very shortcut its menu made. */
    @Test
    public void deletingACloneRemovesTheShortcutItsMenuMade() throws Exception {
        install(CHAT, "Chat", true);
        HomeActivity home = home();
        menu(home, "Chat", 1);
        Intent made = lastShortcut("com.android.launcher.action.INSTALL_SHORTCUT")
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        menu(home, "Chat", 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_continue).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MASDKHelper.isAppInstalled(CHAT);
            }
        });
        Intent removed = lastShortcut("com.android.launcher.action.UNINSTALL_SHORTCUT")
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Intent does not define equality by content, so the two shortcut intents are compared
        // through their URI form. toUri(0) includes the action, component, flags and extras.
        assertEquals(made.toUri(0), removed.toUri(0));
    }

    @Test
    public void resetFromTheMenuBringsBackTheRealName() throws Exception {
        install(CHAT, "Chat", true);
        // A disguise with only a new name is saved before home is built, so the clone shows as
        // Notes.
        TransAppInfo info = new TransAppInfo();
        info.setPackageName(CHAT);
        info.setNewName("Notes");
        info.saveSelf(app);
        HomeActivity home = home();
        // For a clone that already has a disguise, menu entry 0 resets it instead of opening the
        // editor. No activity starts, the real name returns, and the saved new name becomes empty.
        menu(home, "Notes", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotNull(cell(home, "Chat"));
        assertEquals("", TransfigurationHelper.jsonStringToTransInfo(
                TransfigurationHelper.getAppInfo(app, CHAT)).getNewName());
    }
}
