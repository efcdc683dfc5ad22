/*
 * Robolectric tests of how engine services are handed out and registered by process role, and of
 * how the process name picks the runtime mode. Each test first initialises the SDK with the
 * application as both arguments, and afterwards restores the main process name because some tests
 * switch it.
 */
package app.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.multiaccount.engine.MACoreProvider;
import com.baidu.multiaccount.engine.helper.MASDKHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.net.RuntimeConfig;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceBridgeTest {
    private static final String PKG = "com.baidu.multiaccount";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void init() {
        MASDKHelper.init(app, app);
    }

    @After
    public void restoreProcessName() {
        ShadowApplication.setProcessName(PKG);
    }

    @Test
    public void engineServiceFromCoreProviderAndBridgeIsTheRegisteredOne() {
        // The core provider's get_service call returns the binder wrapped in a BinderParcel under
        // key_binder.
        Bundle reply = app.getContentResolver().call(MACoreProvider.AUTHORITY_URI, "get_service", "VStorage", null);
        IBinder binder = ((BinderParcel) reply.getParcelable("key_binder")).binder;
        assertTrue(binder instanceof SettingsStorageService);
        // The provider, the local registry, a new RemoteServiceBridge and RuntimeConfig all hand
        // out the same VStorage instance for role 1.
        assertSame(LocalServiceRegistry.get("VStorage"), binder);
        assertSame(binder, new RemoteServiceBridge(app).getService(1, "VStorage"));
        assertSame(binder, RuntimeConfig.getServiceBinder(1, "VStorage"));
        // An unknown service name gives a null reply, not an empty bundle.
        assertNull(app.getContentResolver().call(MACoreProvider.AUTHORITY_URI, "get_service", "VNone", null));
    }

    @Test
    public void registerTakesEffectOnlyInTheProcessOfThatRole() {
        // Registered for role 1 from the main process, the service is not created locally.
        RuntimeConfig.register(1, "MainOnly", Binder.class);
        assertNull(LocalServiceRegistry.get("MainOnly"));

        // As the :core process, a role 1 registration is created here and kept in the local
        // registry.
        ShadowApplication.setProcessName(PKG + ":core");
        RuntimeConfig.register(1, "CoreOnly", Binder.class);
        IBinder binder = RuntimeConfig.getServiceBinder(1, "CoreOnly");
        assertNotNull(binder);
        assertSame(binder, LocalServiceRegistry.get("CoreOnly"));
    }

    @Test
    public void modeFollowsProcessName() {
        // Expected modes: :core 1, the bare package 2, :p0 through :p49 3, :channel 4, and -1 for
        // :p50, any other suffix or a foreign name.
        String[] names = {PKG + ":core", PKG, PKG + ":p0", PKG + ":p49", PKG + ":channel", PKG + ":p50", PKG + ":other", "other"};
        int[] modes = {1, 2, 3, 3, 4, -1, -1, -1};
        for (int i = 0; i < names.length; i++) {
            ShadowApplication.setProcessName(names[i]);
            assertEquals(names[i], modes[i], RuntimeConfig.getMode());
        }
    }
}
