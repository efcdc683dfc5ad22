/*
 * Robolectric tests of the engine's hook over the activity manager in a clone slot process. Each
 * test claims slot 0 for the clone package, then hookedSlot names this process as the slot's,
 * starts the engine, registers a recording fake as the host's "activity" service and installs the
 * hooks. Calls made through ServiceCache therefore reach the hook first, and whatever the hook
 * passes on lands in calls. setUp and tearDown reset the per-process state around installing and
 * removing the clone, so each test starts as a fresh process. Notes is the provider the provider
 * test expects the clone to run.
 */
package app.hook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ContentProviderHolder;
import android.app.IActivityManager;
import android.app.PendingIntent;
import android.content.AttributionSource;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderNative;
import android.content.ContentValues;
import android.content.IContentProvider;
import android.content.IIntentSender;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.widget.ListView;

import com.baidu.multiaccount.R;

import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.engine.stub.StubChooserActivity;
import com.baidu.multiaccount.engine.stub.StubPendingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.RuntimeConfig;
import ma.engine.EngineManager;
import ma.engine.HookInstaller;
import ma.engine.StubIntentInfo;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerHookTest {
    /**
     * Reuses VirtualActivityManagerTest's names so the clone installed in setUp and these
     * assertions refer to the same packages.
     */
    private static final String HOST = VirtualActivityManagerTest.HOST;
    private static final String PKG = VirtualActivityManagerTest.PKG;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the recording host service: each entry is the method name followed by the call's
     * arguments, so entry index n holds argument n-1.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears hooks and cached engine binders an earlier test left in this process before the
        // clone is installed.
        ServiceHooksTest.resetProcess();
        VirtualActivityManagerTest.installClone(app);
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the hooks again before the clone is removed, so the next test cannot see this
        // one's state.
        ServiceHooksTest.resetProcess();
        VirtualActivityManagerTest.uninstallClone();
    }

    /**
     * The clone runs in slot 0 (pid 4321) with a service started; the host's activity manager
     * knows that process among others and gives out an intent sender.
     */
    @Test
    public void answersRunningProcessesServicesAndIntentSendersFromTheVirtualActivityManager() throws Exception {
        // Fixes Process.myPid at 4321, which the slot's process entry below reuses.
        ShadowProcess.setPid(4321);
        VirtualActivityManager vam = VirtualActivityManagerTest.activityManager();
        vam.claimSlot(0, PKG, PKG, 0);
        vam.attachClient(0, new VirtualActivityManagerTest.Client(new VirtualActivityManagerTest.AppThread()));
        // The host knows two processes: the slot's own, HOST:p0 at this pid, and an unrelated one
        // that the hook is expected to leave out.
        ActivityManager.RunningAppProcessInfo slot = new ActivityManager.RunningAppProcessInfo(HOST + ":p0", Process.myPid(), null);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.other", 99, null);
        // A bare Binder as the intent sender, so it can be recognised after passing through the
        // hook and the virtual manager.
        IIntentSender sender = IIntentSender.Stub.asInterface(new Binder());
        // record answers List returns with the process list and IIntentSender returns with the
        // sender, because it picks the first answer of the method's return type.
        IActivityManager am = hookedSlot(new ArrayList<>(Arrays.asList(slot, other)), sender);
        ComponentName sync = new ComponentName(PKG, PKG + ".Sync");
        // Starts the clone's service through the engine, so there is a running service for
        // getServices to report.
        MASDKHelper.startService(new Intent().setComponent(sync), PKG);

        // Only the slot entry survives, renamed to the clone package, listing just that package,
        // with the app id of the current vuid as its uid.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        assertEquals(1, processes.size());
        assertEquals(PKG, processes.get(0).processName);
        assertArrayEquals(new String[]{PKG}, processes.get(0).pkgList);
        assertEquals(VirtualUids.getAppId(VirtualUids.getCurrentVuid()), processes.get(0).uid);
        // getServices also returns a List, so a call that reached the host would have returned the
        // process list; getting the Sync component back shows the hook answered it.
        assertEquals(sync, am.getServices(10, 0).get(0).service);

        Intent open = new Intent().setClassName(PKG, PKG + ".Main");
        // The returned sender is the host's answer, but the request is rewritten before it is
        // forwarded.
        assertEquals(sender, am.getIntentSender(ActivityManager.INTENT_SENDER_ACTIVITY, PKG, null, null, 0,
                new Intent[]{open}, null, PendingIntent.FLAG_UPDATE_CURRENT, null, 0));
        // The last recorded call is the forwarded getIntentSender: sent[2] is the package, sent[6]
        // the intents and sent[8] the flags, one past their argument positions.
        Object[] sent = calls.get(calls.size() - 1);
        assertEquals(HOST, sent[2]);
        Intent wrapper = ((Intent[]) sent[6])[0];
        // Each clone intent is wrapped in one aimed at StubPendingActivity that carries the
        // original under _MA_e_intent_ and the current vuid under _MA_e_vuid_, while the flags
        // pass through unchanged.
        assertEquals(StubPendingActivity.class.getName(), wrapper.getComponent().getClassName());
        assertEquals(open.getComponent(), wrapper.<Intent>getParcelableExtra("_MA_e_intent_").getComponent());
        assertEquals(VirtualUids.getCurrentVuid(), wrapper.getIntExtra("_MA_e_vuid_", -1));
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT, sent[8]);

        // The host fake would answer null for an Intent return, since no Intent is among its
        // answers, so the clone's original intent must come from the hook.
        assertEquals(open.getComponent(), am.getIntentForIntentSender(sender).getComponent());
        // The virtual manager ties the sender's binder to the clone package until
        // cancelIntentSender removes that entry.
        assertEquals(PKG, vam.getPackageForIntentSender(sender.asBinder()));
        am.cancelIntentSender(sender);
        assertNull(vam.getPackageForIntentSender(sender.asBinder()));
    }

    /**
     * The clone's slot 0 attached as its stub provider's init call attaches it: the clone's own
     * provider is installed there on the first ask, answers a call and is kept.
     */
    @Test
    public void cloneProviderIsInstalledInItsSlotOnTheFirstAskAndAnswers() throws Exception {
        ShadowProcess.setPid(4321);
        VirtualActivityManagerTest.activityManager().claimSlot(0, PKG, PKG, 0);
        // The host answers getContentProvider with a holder whose provider is a bare Binder, which
        // cannot echo a method name, so the answer checked below must come from the clone's own
        // provider.
        ContentProviderHolder stub = new ContentProviderHolder(null);
        stub.provider = ContentProviderNative.asInterface(new Binder());
        IActivityManager am = hookedSlot(stub);

        // The first ask for the NOTES authority as the clone package installs the clone's provider
        // in this slot.
        IContentProvider notes = am.getContentProvider(null, PKG, VirtualActivityManagerTest.NOTES, 0, false).provider;
        Bundle answer = notes.call(new AttributionSource.Builder(Process.myUid()).build(), VirtualActivityManagerTest.NOTES,
                "count", null, null);
        // Notes.call puts the method name under "method", so "count" coming back shows the clone
        // provider handled the call.
        assertEquals("count", answer.getString("method"));
        // A second ask returns the same binder, so the installed provider is kept and not
        // installed again.
        assertSame(notes.asBinder(), am.getContentProvider(null, PKG, VirtualActivityManagerTest.NOTES, 0, false).provider.asBinder());
    }

    /**
     * A clone's chooser start opens the host's chooser, which lists the clone activity answering
     * the target and starts it in a slot on a tap; with none answering it says so and closes.
     */
    @Test
    public void chooserStartOpensTheHostsChooserWhichStartsTheChosenCloneActivity() throws Exception {
        ShadowProcess.setPid(4321);
        VirtualActivityManagerTest.activityManager().claimSlot(0, PKG, PKG, 0);
        IActivityManager am = hookedSlot();

        // A chooser over the launcher intent, which the clone's Main activity answers.
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "Open");
        am.startActivity(null, PKG, chooser, null, null, null, 0, 0, null, null);
        // The host is asked to start StubChooserActivity instead of the system chooser; sent[3] is
        // the third argument, the intent.
        assertEquals(StubChooserActivity.class.getName(), ((Intent) calls.get(calls.size() - 1)[3]).getComponent().getClassName());
        // Builds the host chooser from the same chooser intent that the started stub would
        // receive.
        StubChooserActivity activity = Robolectric.buildActivity(StubChooserActivity.class, chooser).create().get();
        ListView list = (ListView) activity.findViewById(R.id.chooser_list);
        // Exactly one clone activity answers the launcher target.
        assertEquals(1, list.getAdapter().getCount());
        // A tap starts a stub activity whose StubIntentInfo names the clone's Main activity, and
        // the chooser then finishes.
        list.performItemClick(null, 0, 0);
        Intent stub = shadowOf(app).getNextStartedActivity();
        assertEquals(PKG + ".Main", new StubIntentInfo(stub).activityInfo.name);
        assertTrue(activity.isFinishing());

        // No clone activity takes text/plain sends, so the chooser finishes at once and shows the
        // chooser_no_app toast.
        chooser = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain"), "Send");
        am.startActivity(null, PKG, chooser, null, null, null, 0, 0, null, null);
        assertTrue(Robolectric.buildActivity(StubChooserActivity.class, chooser).create().get().isFinishing());
        assertEquals(app.getString(R.string.chooser_no_app), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A clone asking for a sticky broadcast with no receiver gets the host's answer; the host
     * starting a service with no clone user named starts the real one.
     */
    @Test
    public void stickyAskFromACloneAndHostStartOfARealServiceReachTheHostsActivityManager() throws Exception {
        ShadowProcess.setPid(4321);
        VirtualActivityManagerTest.activityManager().claimSlot(0, PKG, PKG, 0);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // The host's only answer is this battery intent, which record returns for any Intent
        // return.
        IActivityManager am = hookedSlot(battery);
        // The receiver argument is null, so this is a sticky query; the hook forwards it and
        // passes the host's intent back untouched.
        assertSame(battery, am.registerReceiver(null, PKG, null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), null, 0, 0));
        // sent[2] is the calling package, rewritten from the clone's to the host's.
        assertEquals(HOST, calls.get(calls.size() - 1)[2]);

        // Starts over as the host's main process with a host service that returns sync for
        // ComponentName returns.
        ServiceHooksTest.resetProcess();
        ComponentName sync = new ComponentName(PKG, PKG + ".Sync");
        ShadowApplication.setProcessName(HOST);
        ShadowServiceManager.addBinderService("activity", IActivityManager.class, ServiceHooksTest.record(IActivityManager.class,
                calls, sync));
        HookInstaller.install();
        am = IActivityManager.Stub.asInterface(ServiceCache.getService("activity"));
        // A start from the host naming no clone user reaches the host's startService and hands
        // back its answer.
        assertSame(sync, am.startService(null, new Intent().setComponent(sync), null, false, HOST, null, 0));
        assertEquals("startService", calls.get(calls.size() - 1)[0]);
    }

    /**
     * This process runs the clone in slot 0, claimed before, with the engine's hooks over a host
     * activity manager that records each call and answers with what it is given.
     */
    private IActivityManager hookedSlot(Object... answers) {
        // The :p0 suffix makes this process the one for slot 0.
        ShadowApplication.setProcessName(HOST + ":p0");
        // Runs the engine's inner startup with the runtime's service bridge before the hooks are
        // installed over the host service.
        EngineManager.startInnerMASDKStartUp(RuntimeConfig.getServiceBridge(), null);
        // Registered before install so the hook wraps this recording fake, and every call it lets
        // through is added to calls.
        ShadowServiceManager.addBinderService("activity", IActivityManager.class, ServiceHooksTest.record(IActivityManager.class,
                calls, answers));
        HookInstaller.install();
        // The hook now sits in the service cache; Stub.asInterface gives the interface a caller in
        // the clone would use.
        return IActivityManager.Stub.asInterface(ServiceCache.getService("activity"));
    }

    /**
     * The clone's provider (VirtualActivityManagerTest.NOTES): answers a call with its method.
     */
    public static class Notes extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            answer.putString("method", method);
            return answer;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The other operations are not exercised here and return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
