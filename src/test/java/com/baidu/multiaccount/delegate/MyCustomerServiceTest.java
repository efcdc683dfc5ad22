/*
 * Checks MyCustomerService as it is reached from a clone process after being registered in the
 * core process. It maps a clone's virtual uid to its package name, and it gives each clone a
 * Bluetooth address of its own. The installClone helper is shared with the delegate test; it turns
 * a package known to the shadow package manager into a clone and returns its uid. The process name
 * is switched from core to p0 between registration and the queries.
 */
package com.baidu.multiaccount.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

import app.net.RuntimeConfig;

@RunWith(RobolectricTestRunner.class)
public class MyCustomerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a two-byte placeholder APK to the cache directory and registers a matching package
     * with the shadow package manager. It then clones the package through MASDKHelper with flag 6
     * and returns the uid the engine assigned to the clone. MASDKHelper.init must have run first.
     */
    static int installClone(Application app, String packageName) throws Exception {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[]{'P', 'K'});
        out.close();
        PackageInfo real = new PackageInfo();
        real.packageName = packageName;
        real.applicationInfo = new ApplicationInfo();
        real.applicationInfo.packageName = packageName;
        real.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(real);
        assertTrue(MASDKHelper.isInstallSuccess(MASDKHelper.installPackageByName(packageName, 6)));
        return MASDKHelper.getApplicationInfo(packageName, 0).uid;
    }

    /**
     * Registered in the core process as MainApplication does; asked from a clone process, also
     * through the clone's delegate.
     */
    @Test
    public void cloneProcessLearnsItsPackageAndKeepsItsOwnBluetoothAddress() throws Exception {
        MASDKHelper.init(app, app);
        int chat = installClone(app, "com.example.chat");
        int mail = installClone(app, "com.example.mail");
        ShadowApplication.setProcessName(app.getPackageName() + ":core");
        RuntimeConfig.register(1, MyCustomerService.SERVICE_NAME, MyCustomerService.class);

        ShadowApplication.setProcessName(app.getPackageName() + ":p0");
        assertEquals("com.example.chat", MyCustomerService.getPackageName(chat));
        assertEquals("com.example.mail", MyCustomerService.getPackageName(mail));
        // The host's own uid belongs to no clone, so no package name is found for it.
        assertNull(MyCustomerService.getPackageName(app.getApplicationInfo().uid));

        String address = MyCustomerService.getBluetoothAddress(chat);
        // The pattern requires six upper-case hex pairs whose first byte ends in 2, 6, A or E.
        // That sets the locally administered bit and clears the multicast bit. The address stays
        // the same for one clone across calls and differs between the two clones.
        assertTrue(address, address.matches("[0-9A-F][26AE](:[0-9A-F]{2}){5}"));
        assertEquals(address, MyCustomerService.getBluetoothAddress(chat));
        assertNotEquals(address, MyCustomerService.getBluetoothAddress(mail));
        // Request code 2 to the delegate swaps the given real address for the clone's own, the
        // same one the service returned.
        assertEquals(address, new MyCustomerDelegate().getDelegateInfo(2, "00:11:22:33:44:55", chat));
    }
}
