/*
 * Exercises MASDKHelper's clone lifecycle against a package that the shadow package manager
 * reports as installed. The covered steps are install, listing, launch intent, application and
 * package info, persistence, and uninstall. setUp registers the real package with two activities
 * and a launcher filter on one of them, then initialises MASDKHelper. One test walks the whole
 * lifecycle, including reading the clone back through a fresh PackageManagerService. The other
 * checks the rule for installing over an existing clone.
 */
package com.baidu.multiaccount.engine.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.hook.PackageManagerService;

@RunWith(RobolectricTestRunner.class)
public class MASDKHelperTest {
    private static final String PKG = "com.example.chat";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * An installed app with two activities, the first one the launcher's; its APK is not a real one.
     */
    @Before
    public void installRealApp() throws Exception {
        // The APK holds only the two bytes that open a zip file. versionCode 7 is the value later
        // read back through the clone's package info.
        File apk = new File(app.getCacheDir(), "chat.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[]{'P', 'K'});
        out.close();
        PackageInfo real = new PackageInfo();
        real.packageName = PKG;
        real.versionCode = 7;
        real.applicationInfo = new ApplicationInfo();
        real.applicationInfo.packageName = PKG;
        real.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(real);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity(real, ".Main"));
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity(real, ".Chat"));
        // Only .Main gets the MAIN/LAUNCHER filter, which is why the clone's launch intent
        // resolves to .Main and not to .Chat.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(PKG, PKG + ".Main"), launcher);
        // init is called only after the package and its activities are in place.
        MASDKHelper.init(app, app);
    }

    /**
     * Both activities share the real package's ApplicationInfo, and the test later expects the
     * clone's copies to carry the clone's uid instead.
     */
    private static ActivityInfo activity(PackageInfo pkg, String name) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = PKG;
        info.name = PKG + name;
        info.applicationInfo = pkg.applicationInfo;
        return info;
    }

    @Test
    public void installListInfoPersistUninstall() {
        // A package the system does not have cannot be cloned.
        assertFalse(MASDKHelper.isInstallSuccess(MASDKHelper.installPackageByName("com.example.absent", 6)));
        assertTrue(MASDKHelper.isInstallSuccess(MASDKHelper.installPackageByName(PKG, 6)));

        assertTrue(MASDKHelper.getInstalledPackageNames(0, 0).contains(PKG));
        assertTrue(MASDKHelper.isAppInstalled(PKG));
        Intent launch = MASDKHelper.getLaunchIntent(app, PKG, 0);
        assertEquals(new ComponentName(PKG, PKG + ".Main"), launch.getComponent());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        ApplicationInfo info = MASDKHelper.getApplicationInfo(PKG, 0);
        // The clone gets a uid different from the real package's, and its own data directory is
        // created on disk.
        assertNotEquals(MASDKHelper.getRealPackageInfo(PKG, 0).applicationInfo.uid, info.uid);
        assertTrue(new File(info.dataDir).isDirectory());
        PackageInfo packageInfo = MASDKHelper.getPackageInfo(PKG, PackageManager.GET_ACTIVITIES, 0);
        assertEquals(7, packageInfo.versionCode);
        assertEquals(2, packageInfo.activities.length);
        // The second activity's ApplicationInfo carries the clone's uid, not the real one.
        assertEquals(info.uid, packageInfo.activities[1].applicationInfo.uid);

        // A new PackageManagerService still finds the clone's uid and launch component. The test
        // relies on this to show that the install is stored and read back, not only held by the
        // first service.
        PackageManagerService restarted = new PackageManagerService();
        assertEquals(info.uid, restarted.getApplicationInfo(PKG, 0, 0).uid);
        assertEquals(launch.getComponent(), restarted.getLaunchIntent(PKG, 0).getComponent());

        // Uninstall removes the clone, its data directory and the stored record. A second
        // uninstall of the same package returns false.
        assertTrue(MASDKHelper.uninstallPackageAsUser(PKG, 0));
        assertFalse(MASDKHelper.isAppInstalled(PKG));
        assertFalse(new File(info.dataDir).exists());
        assertNull(new PackageManagerService().getApplicationInfo(PKG, 0, 0));
        assertFalse(MASDKHelper.uninstallPackageAsUser(PKG, 0));
    }

    @Test
    public void reinstallNeedsReplaceFlagAndKeepsVirtualUid() {
        // Flag 0 installs a new clone but refuses an existing one with
        // INSTALL_FAILED_ALREADY_EXISTS. Flag 6 succeeds on the existing clone and keeps the same
        // virtual uid.
        assertTrue(MASDKHelper.isInstallSuccess(MASDKHelper.installPackageByName(PKG, 0)));
        int uid = MASDKHelper.getApplicationInfo(PKG, 0).uid;
        assertEquals(PackageManagerService.INSTALL_FAILED_ALREADY_EXISTS, MASDKHelper.installPackageByName(PKG, 0));
        assertTrue(MASDKHelper.isInstallSuccess(MASDKHelper.installPackageByName(PKG, 6)));
        assertEquals(uid, MASDKHelper.getApplicationInfo(PKG, 0).uid);
        // The clone is removed at the end of the test.
        assertTrue(MASDKHelper.uninstallPackageAsUser(PKG, 0));
    }
}
