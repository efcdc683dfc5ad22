/*
 * Checks that MyCustomerDelegate, asked from a clone process, replaces the recent-task description
 * of a clone that has a saved disguise, and passes other clones' descriptions through untouched.
 * The test installs two clones and saves a disguise for one. It registers MyCustomerService while
 * the process name says core, then switches the name to slot process p0 before building the
 * delegate. The delegate therefore reaches the service the way a clone process would.
 */
package com.baidu.multiaccount.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.ActivityManager;
import android.app.Application;
import android.graphics.Bitmap;

import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.transfiguration.TransfigurationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.net.RuntimeConfig;

@RunWith(RobolectricTestRunner.class)
public class MyCustomerDelegateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * In a clone process, with CustInfo registered by the core process.
     */
    @Test
    public void recentTaskShowsTheDisguise() throws Exception {
        MASDKHelper.init(app, app);
        int chat = MyCustomerServiceTest.installClone(app, "com.example.chat");
        int mail = MyCustomerServiceTest.installClone(app, "com.example.mail");
        TransfigurationHelper.setAppInfo(app, "com.example.chat",
                "{\"trans_type\":0,\"packageName\":\"com.example.chat\",\"newIcon\":0,\"newName\":\"Notes\"}");
        // Registration happens under the core process name, and the delegate is built only after
        // the name changes to a slot process; the order of these two name changes is what the test
        // depends on.
        ShadowApplication.setProcessName(app.getPackageName() + ":core");
        RuntimeConfig.register(1, MyCustomerService.SERVICE_NAME, MyCustomerService.class);
        ShadowApplication.setProcessName(app.getPackageName() + ":p0");
        MyCustomerDelegate delegate = new MyCustomerDelegate();

        Bitmap realIcon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Request code 4 asks for a task description. The disguised result takes the saved name
        // "Notes", gets a new icon object in place of the real one, and keeps the original primary
        // color.
        ActivityManager.TaskDescription disguised = (ActivityManager.TaskDescription)
                delegate.getDelegateInfo(4, new ActivityManager.TaskDescription("Chat", realIcon, 0xff00ff00), chat);
        assertEquals("Notes", disguised.getLabel());
        assertNotNull(disguised.getIcon());
        assertNotSame(realIcon, disguised.getIcon());
        assertEquals(0xff00ff00, disguised.getPrimaryColor());
        // The mail clone has no saved disguise, so the very same TaskDescription object comes
        // back.
        ActivityManager.TaskDescription plain = new ActivityManager.TaskDescription("Mail", realIcon, 0);
        assertSame(plain, delegate.getDelegateInfo(4, plain, mail));
    }
}
