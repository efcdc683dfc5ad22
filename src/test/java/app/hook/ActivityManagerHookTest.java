package app.hook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.IIntentSender;
import android.content.Intent;
import android.os.Binder;
import android.os.Process;

import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.engine.stub.StubPendingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.RuntimeConfig;
import ma.engine.EngineManager;
import ma.engine.HookInstaller;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerHookTest {
    private static final String HOST = VirtualActivityManagerTest.HOST;
    private static final String PKG = VirtualActivityManagerTest.PKG;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ServiceHooksTest.resetProcess();
        VirtualActivityManagerTest.installClone(app);
    }

    @After
    public void tearDown() throws Exception {
        ServiceHooksTest.resetProcess();
        VirtualActivityManagerTest.uninstallClone();
    }

    /**
     * The clone runs in slot 0 (pid 4321) with a service started; the host's activity manager
     * knows that process among others and gives out an intent sender.
     */
    @Test
    public void answersRunningProcessesServicesAndIntentSendersFromTheVirtualActivityManager() throws Exception {
        ShadowProcess.setPid(4321);
        VirtualActivityManager vam = VirtualActivityManagerTest.activityManager();
        vam.isPackageAllowed(0, PKG, PKG, 0);
        vam.fetchExtras(0, new VirtualActivityManagerTest.Client(new VirtualActivityManagerTest.AppThread()));
        ShadowApplication.setProcessName(HOST + ":p0");
        EngineManager.startInnerMASDKStartUp(RuntimeConfig.getConfig(), null);
        ComponentName sync = new ComponentName(PKG, PKG + ".Sync");
        MASDKHelper.startService(new Intent().setComponent(sync), PKG);

        ActivityManager.RunningAppProcessInfo slot = new ActivityManager.RunningAppProcessInfo(HOST + ":p0", Process.myPid(), null);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.other", 99, null);
        IIntentSender sender = IIntentSender.Stub.asInterface(new Binder());
        ShadowServiceManager.addBinderService("activity", IActivityManager.class, ServiceHooksTest.record(IActivityManager.class,
                calls, new ArrayList<>(Arrays.asList(slot, other)), sender));
        HookInstaller.install();
        IActivityManager am = IActivityManager.Stub.asInterface(ServiceCache.getService("activity"));

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        assertEquals(1, processes.size());
        assertEquals(PKG, processes.get(0).processName);
        assertArrayEquals(new String[]{PKG}, processes.get(0).pkgList);
        assertEquals(FlagConverter.getUid(FlagConverter.getCurrentVuid()), processes.get(0).uid);
        assertEquals(sync, am.getServices(10, 0).get(0).service);

        Intent open = new Intent().setClassName(PKG, PKG + ".Main");
        assertEquals(sender, am.getIntentSender(ActivityManager.INTENT_SENDER_ACTIVITY, PKG, null, null, 0,
                new Intent[]{open}, null, PendingIntent.FLAG_UPDATE_CURRENT, null, 0));
        Object[] sent = calls.get(calls.size() - 1);
        assertEquals(HOST, sent[2]);
        Intent wrapper = ((Intent[]) sent[6])[0];
        assertEquals(StubPendingActivity.class.getName(), wrapper.getComponent().getClassName());
        assertEquals(open.getComponent(), wrapper.<Intent>getParcelableExtra("_MA_e_intent_").getComponent());
        assertEquals(FlagConverter.getCurrentVuid(), wrapper.getIntExtra("_MA_e_vuid_", -1));
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT, sent[8]);

        assertEquals(open.getComponent(), am.getIntentForIntentSender(sender).getComponent());
        assertEquals(PKG, vam.getTaskName(sender.asBinder()));
        am.cancelIntentSender(sender);
        assertNull(vam.getTaskName(sender.asBinder()));
    }
}
