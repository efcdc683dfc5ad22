/*
 * Follows a clone launch from the stub activity that the engine starts to the clone activity that
 * actually runs. setUp sets the process name to slot 0's, starts the clone's launch intent through
 * MASDKHelper, and keeps the stub intent that was really started. One test feeds that stub intent
 * to the hooked main-thread handler as a launch transaction and checks that it is rewritten into
 * the clone's activity. The other creates the stub activity itself and checks where it forwards,
 * depending on the process name. Process state is reset on both sides of each test.
 */
package com.baidu.multiaccount.engine.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.servertransaction.ClientTransaction;
import android.app.servertransaction.LaunchActivityItem;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.stub.StubDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import app.hook.ActivityManagerFacade;
import app.hook.ServiceHooksTest;
import app.hook.VirtualActivityManagerTest;
import ma.engine.HookInstaller;
import ma.engine.StubIntentInfo;

@RunWith(RobolectricTestRunner.class)
public class StubSlotActivityTest {
    private static final String HOST = VirtualActivityManagerTest.HOST;
    private static final String PKG = VirtualActivityManagerTest.PKG;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The clone's launch intent and the stub intent the engine started for it, both filled in
     * again by setUp for each test.
     */
    private Intent launch;
    private Intent stub;

    /**
     * The clone is launched: slot 0's process (pid 4321) runs it and the stub of slot 0 is started
     * with the real intent.
     */
    @Before
    public void setUp() throws Exception {
        // Resetting before and after keeps the hooks and process name set here from carrying into
        // other tests.
        ServiceHooksTest.resetProcess();
        VirtualActivityManagerTest.installClone(app);
        // The pid is fixed before the start so that slot 0's process is recorded with pid 4321.
        ShadowProcess.setPid(4321);
        launch = MASDKHelper.getLaunchIntent(app, PKG, 0);
        // With this name the current process counts as slot 0's process when the engine starts the
        // activity.
        ShadowApplication.setProcessName(HOST + ":p0");
        MASDKHelper.startActivity(launch, 0);
        stub = shadowOf(app).getNextStartedActivity();
    }

    @After
    public void tearDown() throws Exception {
        ServiceHooksTest.resetProcess();
        VirtualActivityManagerTest.uninstallClone();
    }

    /**
     * In the slot's process the launch of the stub becomes the clone activity's, which the virtual
     * activity manager then knows.
     */
    @Test
    public void launchOfTheStubInItsSlotProcessBecomesTheCloneActivity() throws Exception {
        // HookInstaller.install puts in place the main handler callback that is read below.
        HookInstaller.install();
        // The launch item is filled by reflection with the stub intent, an empty ActivityInfo and
        // a fresh token, then wrapped in a transaction as the system would deliver it.
        LaunchActivityItem item = ReflectionHelpers.callConstructor(LaunchActivityItem.class);
        Binder token = new Binder();
        ReflectionHelpers.setField(item, "mIntent", stub);
        ReflectionHelpers.setField(item, "mInfo", new ActivityInfo());
        ReflectionHelpers.setField(item, "mActivityToken", token);
        ClientTransaction transaction = ClientTransaction.obtain(null);
        transaction.addTransactionItem(item);
        Handler handler = ServiceHooksTest.mainHandler();
        Handler.Callback callback = ReflectionHelpers.getField(handler, "mCallback");
        // The EXECUTE_TRANSACTION code is read from ActivityThread's handler class rather than
        // written as a number.
        int executeTransaction = ReflectionHelpers.getStaticField(Class.forName("android.app.ActivityThread$H"), "EXECUTE_TRANSACTION");

        // Passing the message to the installed callback rewrites the item in place. Its intent
        // becomes the clone's launch intent and its info names the clone's main activity.
        callback.handleMessage(Message.obtain(handler, executeTransaction, transaction));
        assertEquals(launch.getComponent(), ReflectionHelpers.<Intent>getField(item, "mIntent").getComponent());
        assertEquals(PKG + ".Main", ReflectionHelpers.<ActivityInfo>getField(item, "mInfo").name);
        // The virtual activity manager's record for the token is checked only after the main
        // looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VirtualActivityManagerTest.activityManager().isKnownActivity(token));
        assertEquals(PKG + ".Main", ActivityManagerFacade.getActivityRecord(token).info.name);
    }

    /**
     * The stub itself, when it is created all the same, hands the real intent on and finishes: in
     * its slot's process to the clone activity, elsewhere back to the engine, which starts it in
     * its slot again.
     */
    @Test
    public void stubActivityHandsTheRealIntentOnAndFinishes() {
        // In slot 0's process the stub finishes at once and starts the clone's activity directly.
        Activity inSlot = Robolectric.buildActivity(StubDialog.DialogSlot0.class, stub).create().get();
        assertTrue(inSlot.isFinishing());
        assertEquals(launch.getComponent(), shadowOf(inSlot).getNextStartedActivity().getComponent());

        // Under the host's main process name, the same stub instead starts slot 0's stub again,
        // with the real intent still carried inside.
        ShadowApplication.setProcessName(HOST);
        Activity inMain = Robolectric.buildActivity(StubDialog.DialogSlot0.class, stub).create().get();
        assertTrue(inMain.isFinishing());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(HOST, StubDialog.DialogSlot0.class.getName()), again.getComponent());
        assertEquals(launch.getComponent(), new StubIntentInfo(again).intent.getComponent());
    }
}
