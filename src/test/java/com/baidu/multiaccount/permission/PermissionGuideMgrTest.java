/*
 * Tests how PermissionGuideMgr chooses a permission page for each device manufacturer, and how its
 * shortcut guide window is timed. The manufacturer is set through ShadowBuild before each lookup,
 * and vendor activities are registered with the shadow package manager so that a page is offered
 * only once it resolves. The window tests advance the main looper's clock and read the views held
 * by the shadow window manager. This checks the half-second delay before showing and the
 * self-dismiss thirty seconds after show.
 */
package com.baidu.multiaccount.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.permission.model.AbsPermission;
import com.baidu.multiaccount.permission.ui.PermissionGuideWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideMgrTest {

    private static final int SHORTCUT = AbsPermission.TYPE_INSTALL_SHORTCUT_PERMISSION;

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowPackageManager packageManager;

    @Before
    public void setUp() {
        packageManager = shadowOf(context.getPackageManager());
    }

    /**
     * Sets the manufacturer and then asks the singleton for the intent, so each lookup sees the
     * manufacturer set just before it.
     */
    private Intent guide(String manufacturer, int type) {
        ShadowBuild.setManufacturer(manufacturer);
        return PermissionGuideMgr.getInstance(context).getGuideIntent(type);
    }

    @Test
    public void vendorPagesAreUsedOnlyWhenTheyResolveElseSettingsOrNothing() {
        // nothing of the vendors installed: the shortcut type has no page, the general type opens Settings
        for (String vendor : new String[] {"vivo", "HUAWEI", "Xiaomi", "ZUK", "Meizu", "Google"}) {
            assertNull(vendor, guide(vendor, SHORTCUT));
            // With no vendor activity registered, the general type falls back to the platform
            // Settings action for every listed manufacturer.
            assertEquals(vendor, Settings.ACTION_SETTINGS,
                    guide(vendor, AbsPermission.TYPE_GENERAL_PERMISSION).getAction());
        }

        ComponentName purview = new ComponentName("com.bbk.launcher2",
                "com.bbk.launcher2.installshortcut.PurviewActivity");
        packageManager.addActivityIfNotPresent(purview);
        // The page registered for vivo is returned for "VIVO", so the manufacturer is matched
        // regardless of case.
        assertEquals(purview, guide("VIVO", SHORTCUT).getComponent());

        // Huawei's page is known on API 23-24 only
        ComponentName huawei = new ComponentName("com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity");
        packageManager.addActivityIfNotPresent(huawei);
        // The page now resolves, yet null comes back because SDK_INT still holds the runner's
        // default level.
        assertNull(guide("HUAWEI", SHORTCUT));

        ComponentName miui = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        packageManager.addActivityIfNotPresent(miui);
        IntentFilter editor = new IntentFilter("miui.intent.action.APP_PERM_EDITOR");
        editor.addCategory(Intent.CATEGORY_DEFAULT);
        // The Xiaomi page is returned only once it also answers the APP_PERM_EDITOR action in the
        // default category, and the intent carries this app's package name in extra_pkgname.
        packageManager.addIntentFilterForActivity(miui, editor);
        Intent xiaomi = guide("xiaomi", SHORTCUT);
        assertEquals(miui, xiaomi.getComponent());
        assertEquals(context.getPackageName(), xiaomi.getStringExtra("extra_pkgname"));


        // SDK_INT is set to M (23) by reflection and stays at that value for the rest of this
        // test, which is why this check comes last.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        assertEquals(huawei, guide("HUAWEI", SHORTCUT).getComponent());
    }

    @Test
    public void guideWindowShowsAfterHalfASecondAndDismissesItselfAfterThirtySeconds() {
        PermissionGuideWindow window = PermissionGuideMgr.buildShortcutGuideWindow(context);
        ShadowWindowManagerImpl windowManager =
                Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        window.show();
        // show only schedules the window: nothing is added until 500 ms of looper time have
        // passed.
        assertTrue(windowManager.getViews().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<View> views = windowManager.getViews();
        assertEquals(2, views.size());
        View tips = views.get(0);
        assertEquals(context.getString(R.string.shortcut_guidewindow_permission),
                ((TextView) tips.findViewById(R.id.permission_str_tv)).getText().toString());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) tips.getLayoutParams();
        // The tips view is a system alert window without focus, so key input stays with whatever
        // window lies beneath it.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, params.type);
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // 500 + 29,400 ms is 29.9 s after show, and both views are still there; 100 ms more
        // reaches 30 s, and both are removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29400));
        assertEquals(2, windowManager.getViews().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(windowManager.getViews().isEmpty());

        // dismissed by its caller first, it does not report dismissing itself later
        final int[] selfDismissed = {0};
        window = PermissionGuideMgr.buildShortcutGuideWindow(context);
        window.setSelfDismissDetector(new PermissionGuideWindow.SelfDismissDetector() {
            @Override
            public void onDismiss() {
                selfDismissed[0]++;
            }
        });
        window.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The caller dismisses the window 500 ms after showing it, so when 30 s then pass, its own
        // timer must not call the detector.
        window.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, selfDismissed[0]);
    }

    /** The tips window is as tall as its content, not as the screen. */
    @Test
    public void tipsWindowIsAsTallAsItsContent() {
        PermissionGuideMgr.buildShortcutGuideWindow(context).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowWindowManagerImpl windowManager =
                Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        View tips = windowManager.getViews().get(0);
        int height = tips.getHeight();
        // Measures again with the width fixed and the height unspecified, which yields the
        // content's own height; the laid-out height must equal that value rather than fill the
        // screen.
        tips.measure(View.MeasureSpec.makeMeasureSpec(tips.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(tips.getMeasuredHeight(), height);
    }
}
