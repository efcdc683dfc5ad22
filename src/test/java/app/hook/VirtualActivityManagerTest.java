/*
 * Drives the engine's virtual activity manager end to end under Robolectric. Before each test a
 * fake app is installed as a clone, and it is uninstalled after each test. The tests cover
 * activity launch into a stub slot, started and bound services, registered and manifest receivers,
 * foreground notifications, the notification and job proxies, and calls through the binder proxy.
 * Process roles are simulated by setting the Robolectric process name to the host's core process
 * or to a slot process before the calls that depend on it. The nested recording classes keep
 * whatever the manager sends them, so the assertions can compare transaction codes, tokens,
 * binders and delivered intents.
 */
package app.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.baidu.multiaccount.engine.MACoreProvider;
import com.baidu.multiaccount.engine.config.MASDKConfig;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.notificationstorage.utils.NotifyConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ma.common.PrefsHelper;
import ma.engine.EngineEnvironment;
import ma.engine.ProcessHelper;
import ma.engine.StubIntentInfo;

@RunWith(RobolectricTestRunner.class)
public class VirtualActivityManagerTest {
    /**
     * Host package; the process names used here add suffixes to it, such as :core for the engine
     * and :p0 for slot 0.
     */
    public static final String HOST = "com.baidu.multiaccount";
    public static final String PKG = "com.example.chat";
    /**
     * Authority of the clone's content provider.
     */
    public static final String NOTES = "com.example.chat.notes";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The clone's declared service; the service, notification and binder tests start and bind it
     * by this component.
     */
    private final ComponentName sync = new ComponentName(PKG, PKG + ".Sync");

    /**
     * An installed app with a launcher activity .Main, a service .Sync, the receiver Wake and the
     * provider ActivityManagerHookTest.Notes (authority NOTES), cloned in the engine
     * core's process role, the engine core provider started (so the engine services are this
     * test's own).
     */
    public static void installClone(Application app) throws Exception {
        MASDKConfig.init();
        MASDKHelper.init(app, app);
        // Installing is done in the core process role. Tests that need a slot role switch away
        // from it themselves.
        ShadowApplication.setProcessName(HOST + ":core");
        Robolectric.setupContentProvider(MACoreProvider.class, MACoreProvider.AUTHORITY);
        // Creates the file that the package's sourceDir points at, so the installer has an
        // existing file at that path.
        File apk = new File(app.getCacheDir(), "chat.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[]{'P', 'K'});
        out.close();
        PackageInfo real = new PackageInfo();
        real.packageName = PKG;
        real.applicationInfo = new ApplicationInfo();
        real.applicationInfo.packageName = PKG;
        real.applicationInfo.sourceDir = apk.getPath();
        ActivityInfo main = new ActivityInfo();
        main.packageName = PKG;
        main.name = PKG + ".Main";
        main.applicationInfo = real.applicationInfo;
        ServiceInfo service = new ServiceInfo();
        service.packageName = PKG;
        service.name = PKG + ".Sync";
        service.applicationInfo = real.applicationInfo;
        // The receiver is registered as an ActivityInfo, which is how the package manager keeps
        // receivers. It names the Wake class, so a real delivery reaches this test's recording
        // receiver.
        ActivityInfo wake = new ActivityInfo();
        wake.packageName = PKG;
        wake.processName = PKG;
        wake.name = Wake.class.getName();
        wake.applicationInfo = real.applicationInfo;
        ProviderInfo notes = new ProviderInfo();
        notes.packageName = PKG;
        notes.processName = PKG;
        notes.name = ActivityManagerHookTest.Notes.class.getName();
        notes.authority = NOTES;
        notes.applicationInfo = real.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(real);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(main);
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(wake);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(notes);
        // The MAIN and LAUNCHER filter lets getLaunchIntent resolve .Main as the clone's entry
        // activity; the launch test checks that the category survives.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(PKG, PKG + ".Main"), launcher);
        // Installs the package into the engine by name; the test setup fails here unless the
        // returned result counts as success.
        assertTrue(MASDKHelper.isInstallSuccess(MASDKHelper.installPackageByName(PKG, 6)));
    }

    /**
     * Fetches the manager object from the local registry, so tests call its methods directly
     * instead of through a binder.
     */
    public static VirtualActivityManager activityManager() {
        return (VirtualActivityManager) LocalServiceRegistry.get(ActivityManagerInterface.SERVICE_NAME);
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts with a freshly installed clone in the core role.
        installClone(app);
        // The services the application's own start-up started are not this test's.
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    /**
     * Process names stay from one test to the next: the main process's is restored.
     */
    @After
    public void tearDown() {
        uninstallClone();
    }

    /**
     * Uninstalls in the core role, like the install. The role is switched first because a test may
     * end while running as a slot process.
     */
    public static void uninstallClone() {
        ShadowApplication.setProcessName(HOST + ":core");
        MASDKHelper.uninstallPackageAsUser(PKG, 0);
        ShadowApplication.setProcessName(HOST);
    }

    /**
     * The launch runs as the slot process p0 would see it: the init call of its stub provider
     * attaches the slot, which then runs the clone process.
     */
    @Test
    public void launchClaimsSlotAttachesItThroughItsProviderAndStartsItsStubWithTheRealIntent() {
        // A fixed pid lets the later checks find the slot's recorded extras, and the kill, through
        // Process.myPid().
        ShadowProcess.setPid(4321);
        Intent launch = MASDKHelper.getLaunchIntent(app, PKG, 0);
        ShadowApplication.setProcessName(HOST + ":p0");
        MASDKHelper.startActivity(launch, 0);

        // The started activity is the stub for slot 0. StubIntentInfo unpacks the real intent, the
        // resolved activity and the user that the stub intent carries.
        Intent stub = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(HOST, "com.baidu.multiaccount.stub.StubDialog$DialogSlot0"), stub.getComponent());
        StubIntentInfo info = new StubIntentInfo(stub);
        assertEquals(launch.getComponent(), info.intent.getComponent());
        assertTrue(info.intent.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(PKG + ".Main", info.activityInfo.name);
        assertEquals(0, info.userId);

        // Running as slot p0, the launch has attached the slot to the clone. Its startup config,
        // process name and virtual uid now all belong to the package.
        assertEquals(PKG, EngineEnvironment.getInstance().getStartupConfig().getString("_MA_e_pkgname_"));
        assertEquals(PKG, ProcessHelper.getCurrentProcessName());
        assertEquals(MASDKHelper.getApplicationInfo(PKG, 0).uid, VirtualUids.getCurrentVuid());
        // Back in the core role, the manager has recorded the slot's extras under this pid and
        // reports the package as running for user 0.
        ShadowApplication.setProcessName(HOST + ":core");
        assertEquals(PKG, activityManager().getAppExtras(Process.myPid()).getString("_MA_e_pname_"));
        assertTrue(activityManager().isProcessRunning(PKG, 0));

        // Force-stopping the package kills the slot process. Starting a class that the package
        // does not declare throws ActivityNotFoundException.
        MASDKHelper.forceStopPackage(PKG);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        try {
            MASDKHelper.startActivity(new Intent().setClassName(PKG, PKG + ".Absent"), 0);
            fail();
        } catch (ActivityNotFoundException expected) {
        }
    }

    @Test
    public void serviceStartedAndBoundReachesTheSlotsAppThreadAndItsConnectionGetsTheBinder() throws Exception {
        // Slot 0 is attached with a recording thread, so each service step shows up as an
        // IApplicationThread transaction code.
        AppThread thread = attachSlot(0);
        // Starting returns the component and sends create, then arguments, to the slot's thread.
        assertEquals(sync, MASDKHelper.startService(new Intent().setComponent(sync), PKG));
        assertEquals(codes("scheduleCreateService", "scheduleServiceArgs"), thread.codes);

        Connection connection = new Connection();
        Intent bind = new Intent().setComponent(sync);
        VirtualActivityManager am = activityManager();
        // bindService returns 1 and adds a bind transaction; the service is already created, so no
        // second create is sent.
        assertEquals(1, am.bindService(null, null, bind, null, connection, Context.BIND_AUTO_CREATE, 0));
        assertEquals(codes("scheduleCreateService", "scheduleServiceArgs", "scheduleBindService"), thread.codes);
        // Index 2 is the token carried by the bind call. The manager recognises it as one of its
        // service tokens and accepts it in publishService.
        IBinder token = thread.tokens.get(2);
        assertTrue(am.isServiceToken(token));
        Binder service = new Binder();
        // Publishing hands the connection the component and a delegate that wraps the published
        // binder, and peekService then returns that same binder.
        am.publishService(token, bind, service, 0);
        assertEquals(sync, connection.name);
        assertSame(service, IBinderDelegateService.Stub.asInterface(connection.service).getBinder());
        assertSame(service, am.peekService(bind, null, 0));
        // The running-services list shows the service as its first entry.
        assertEquals(sync, am.getServices(10, 0, 0).getList().get(0).service);

        // Unbinding and then stopping add unbind and stop transactions, in that order, after the
        // earlier three.
        assertTrue(am.unbindService(connection, 0));
        assertEquals(1, am.stopService(null, bind, null, 0));
        assertEquals(codes("scheduleCreateService", "scheduleServiceArgs", "scheduleBindService",
                "scheduleUnbindService", "scheduleStopService"), thread.codes);
    }

    @Test
    public void registeredReceiverGetsABroadcastAndAnOrderedOneEndsWithTheLastResultOrAnAbort() throws Exception {
        attachSlot(0);
        VirtualActivityManager am = activityManager();
        Receiver high = new Receiver();
        Receiver low = new Receiver();
        IntentFilter highFilter = new IntentFilter("com.example.chat.SYNC");
        // Priority 10 makes high the first receiver of an ordered broadcast; both receivers still
        // get a plain broadcast.
        highFilter.setPriority(10);
        // Registering this new action returns null.
        assertNull(am.registerReceiver(0, low, new IntentFilter("com.example.chat.SYNC"), null, 0));
        am.registerReceiver(0, high, highFilter, null, 0);

        MASDKHelper.sendBroadcast(new Intent("com.example.chat.SYNC"), PKG);
        assertEquals("com.example.chat.SYNC", high.next().getAction());
        assertEquals("com.example.chat.SYNC", low.next().getAction());
        // A broadcast from another package. If it reached high, the next poll on high would return
        // this intent without data, and the check for "start" below would fail.
        MASDKHelper.sendBroadcast(new Intent("com.example.chat.SYNC").putExtra("other", true), "com.example.other");

        Receiver result = new Receiver();
        // An ordered broadcast with initial data "start" and result as the final receiver. It
        // reaches high first, and low waits until high sets its result.
        am.sendBroadcast(-1, new Intent("com.example.chat.SYNC"), null, result, 0, "start", null, null, true, 0);
        assertEquals("start", high.next().getStringExtra("data"));
        assertNull(low.received.poll());
        // High's result code 1 and data "high" are passed on to low. Low's setResult ends the
        // chain, so result gets code 2 and "low", and high gets nothing more.
        am.setResult(high.asBinder(), 1, "high", null, false);
        assertEquals("high", low.next().getStringExtra("data"));
        am.setResult(low.asBinder(), 2, "low", null, false);
        Intent last = result.next();
        assertEquals(2, last.getIntExtra("code", 0));
        assertEquals("low", last.getStringExtra("data"));
        assertNull(high.received.poll());
        am.sendBroadcast(-1, new Intent("com.example.chat.SYNC"), null, result, 0, "again", null, null, true, 0);
        high.next();
        // The last argument aborts the broadcast: result gets "aborted" at once and low is
        // skipped.
        am.setResult(high.asBinder(), 3, "aborted", null, true);
        assertEquals("aborted", result.next().getStringExtra("data"));
        assertNull(low.received.poll());

        // After unregistering, only low still gets the plain broadcast, and high's queue stays
        // empty for 100 ms.
        am.unregisterReceiver(high);
        MASDKHelper.sendBroadcast(new Intent("com.example.chat.SYNC"), PKG);
        low.next();
        assertNull(high.received.poll(100, TimeUnit.MILLISECONDS));
    }

    /**
     * The clone runs in slot 0 as its launch left it; each delivery to its manifest receiver ends,
     * so a second plain broadcast follows the first, once, without waiting for the timeout.
     */
    @Test
    public void manifestReceiverOfARunningCloneGetsPlainBroadcastsOneAfterTheOther() throws Exception {
        // Resets the process state before the clone is launched in this process. The same call at
        // the end keeps the launched clone from carrying over into later tests.
        ServiceHooksTest.resetProcess();
        ShadowProcess.setPid(4321);
        Intent launch = MASDKHelper.getLaunchIntent(app, PKG, 0);
        ShadowApplication.setProcessName(HOST + ":p0");
        MASDKHelper.startActivity(launch, 0);
        // Wake keeps its intents in a static list shared across tests, so the list is cleared
        // before counting.
        Wake.received.clear();
        Intent wake = new Intent("com.example.chat.WAKE").setClassName(PKG, Wake.class.getName());
        MASDKHelper.sendBroadcast(new Intent(wake).putExtra("n", 1), PKG);
        MASDKHelper.sendBroadcast(new Intent(wake).putExtra("n", 2), PKG);
        // Idles the main looper on every poll so that pending receiver work runs. The n extras
        // then show that the second delivery came after the first.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return Wake.received.size() >= 2;
            }
        });
        assertEquals(1, Wake.received.get(0).getIntExtra("n", 0));
        assertEquals(2, Wake.received.get(1).getIntExtra("n", 0));
        ServiceHooksTest.resetProcess();
    }

    @Test
    public void foregroundNotificationIsPostedOrHandedToNotificationStorageWhenItsSwitchIsOn() throws Exception {
        AppThread thread = attachSlot(0);
        MASDKHelper.startService(new Intent().setComponent(sync), PKG);
        // Index 0 is the token from the create call, passed as the service's token.
        IBinder token = thread.tokens.get(0);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(app).setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("Syncing").setContentText("3 new").build();

        // With the package's storage switch off, the notification is posted for real under the tag
        // PKG@0 with id 7.
        activityManager().setServiceForeground(sync, token, 7, notification, 0, 0);
        // Posting may happen later, so the test polls for up to five seconds.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(nm).getNotification(PKG + "@0", 7) != null;
            }
        });

        // Turns the package's switch on in preferences. The next foreground call cancels the shown
        // id 7 and, instead of posting id 8, starts CommonIntentService with the save action.
        PrefsHelper.getInstance().putBoolean(app, "shared_pre_noti", PKG, true);
        activityManager().setServiceForeground(sync, token, 8, notification, 0, 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        assertNull(shadowOf(nm).getNotification(PKG + "@0", 7));
        Intent stored = shadowOf(app).getNextStartedService();
        assertEquals(NotifyConstant.ACTION_NOTI_MGR_SAVE_DATA, stored.getAction());
        assertEquals("com.baidu.multiaccount.utils.CommonIntentService", stored.getComponent().getClassName());
        // The first stored bundle holds the status bar notification and the notification as text;
        // these contain id 8 and the title.
        Bundle sbn = stored.<Bundle>getParcelableArrayListExtra(NotifyConstant.KEY_SBN).get(0);
        assertTrue(sbn.getString("sbn").contains("\"id\":8"));
        assertTrue(sbn.getString("noe").contains("Syncing"));
        assertNull(shadowOf(nm).getNotification(PKG + "@0", 8));
    }

    @Test
    public void notificationProxyListsTheClonesNotificationsStillShown() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The key built from the package, a null tag and the id is the tag the notification is
        // posted under; checkAndRecord records it for the clone's user 0.
        String key = NotificationProxy.buildKey(PKG, null, 7);
        assertTrue(NotificationProxy.checkAndRecord(7, key, PKG, 0));
        nm.notify(key, 7, new Notification.Builder(app).setSmallIcon(android.R.drawable.stat_notify_sync).build());
        // Only notifications still shown are listed, so after the cancel the list is empty.
        List<?> active = NotificationProxy.getActiveNotifications(PKG, 0);
        assertEquals(7, ((StatusBarNotification) active.get(0)).getId());
        nm.cancel(key, 7);
        assertTrue(NotificationProxy.getActiveNotifications(PKG, 0).isEmpty());
    }

    @Test
    public void jobScheduledThroughJobProxyIsListedAndCancelled() {
        ComponentName jobService = new ComponentName(PKG, PKG + ".Jobs");
        JobInfo first = new JobInfo.Builder(1, jobService).setMinimumLatency(1000).build();
        JobInfo second = new JobInfo.Builder(2, jobService).setMinimumLatency(5000).build();
        // Each accepted job returns 1. The second job uses the same service with a different id
        // and is kept beside the first.
        assertEquals(1, JobProxy.schedule(first));
        assertEquals(1, JobProxy.schedule(second));
        assertEquals(2, JobProxy.getAllPendingJobs().size());
        assertEquals(5000, JobProxy.getPendingJob(2).job.getMinLatencyMillis());

        // Cancelling by id leaves the other job, which is then listed first; cancelAll empties the
        // list.
        JobProxy.cancel(1);
        assertNull(JobProxy.getPendingJob(1));
        assertEquals(2, JobProxy.getAllPendingJobs().get(0).getId());
        JobProxy.cancelAll();
        assertTrue(JobProxy.getAllPendingJobs().isEmpty());
    }

    @Test
    public void callsCrossAProcessThroughTheBinder() throws Exception {
        attachSlot(0);
        // The proxy wraps the manager's own binder, so each call is written to a Parcel and read
        // back by the manager's stub. This tests both sides of the interface.
        ActivityManagerInterface remote = new ActivityManagerInterface.Stub.Proxy(activityManager());
        // The slot attached above is the one obtainProcessSlot reports for the package.
        assertEquals(0, remote.obtainProcessSlot(PKG, PKG, 0));
        ComponentName started = remote.startService(null, new Intent().setComponent(sync), null, 0);
        assertEquals(sync, started);
        ParcelableList<android.app.ActivityManager.RunningServiceInfo> services = remote.getServices(5, 0, 0);
        assertEquals(PKG, services.getList().get(0).clientPackage);
        // Claiming a slot for a package that is not installed fails, and an unknown binder has no
        // intent behind it.
        assertFalse(remote.claimSlot(3, "com.example.absent", "p", 0));
        assertNull(remote.getIntentForIntentSender(new Binder()));
    }

    /**
     * Slot n claimed for the clone's process, which attaches a client whose application thread
     * is a test binder.
     */
    private AppThread attachSlot(int slot) {
        AppThread thread = new AppThread();
        VirtualActivityManager am = activityManager();
        // The slot must be claimed for the package before attach; attach returns the extras the
        // slot process starts with.
        assertTrue(am.claimSlot(slot, PKG, PKG, 0));
        Bundle extras = am.attachClient(slot, new Client(thread));
        assertEquals(PKG, extras.getString("_MA_e_pkgname_"));
        return thread;
    }

    /**
     * Polls every 10 ms and fails the test if the condition is still false after five seconds.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Reads the transaction constants from IApplicationThread's stub by reflection, so the
     * expected codes match the platform Robolectric runs. The list keeps the order of the names
     * given.
     */
    private static List<Integer> codes(String... methods) throws Exception {
        List<Integer> codes = new ArrayList<>();
        for (String method : methods) {
            java.lang.reflect.Field field = Class.forName("android.app.IApplicationThread$Stub")
                    .getDeclaredField("TRANSACTION_" + method);
            field.setAccessible(true);
            codes.add(field.getInt(null));
        }
        return codes;
    }

    /**
     * Records each call a slot's application thread gets, with its service token.
     */
    static class AppThread extends Binder {
        final List<Integer> codes = new ArrayList<>();
        final List<IBinder> tokens = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Each call must carry the IApplicationThread interface token. The first binder in the
            // data is recorded; for the service calls this is the service token. Returning true
            // treats every call as handled, without writing a reply.
            data.enforceInterface("android.app.IApplicationThread");
            codes.add(code);
            tokens.add(data.readStrongBinder());
            return true;
        }
    }

    /**
     * Slot client whose getBinder hands the manager the recording thread. Provider requests get
     * null, and receiver calls are ignored.
     */
    static class Client extends SlotClient.Stub {
        private final IBinder thread;

        Client(IBinder thread) {
            this.thread = thread;
        }

        @Override
        public IBinder getBinder() {
            return thread;
        }

        @Override
        public IBinder acquireProvider(ProviderInfo info) {
            return null;
        }

        @Override
        public void scheduleReceiver(Intent intent, ActivityInfo info, int resultCode, String resultData,
                                     Bundle resultExtras, boolean ordered, int userId) {
        }
    }

    /**
     * The clone's manifest receiver: keeps each intent it gets.
     */
    public static class Wake extends BroadcastReceiver {
        /**
         * Static, so deliveries made through a fresh instance are still visible to the test.
         */
        static final List<Intent> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }

    /**
     * Keeps the name and binder from the last connected call; the dead flag is ignored.
     */
    static class Connection extends IServiceConnection.Stub {
        ComponentName name;
        IBinder service;

        @Override
        public void connected(ComponentName name, IBinder service, boolean dead) {
            this.name = name;
            this.service = service;
        }
    }

    /**
     * Keeps each delivery as an intent with the result code and data as extras "code" and "data".
     */
    public static class Receiver extends IIntentReceiver.Stub {
        final BlockingQueue<Intent> received = new LinkedBlockingQueue<>();

        @Override
        public void performReceive(Intent intent, int resultCode, String data, Bundle extras, boolean ordered,
                                   boolean sticky, int sendingUser) {
            received.add(new Intent(intent).putExtra("code", resultCode).putExtra("data", data));
        }

        /**
         * Waits up to five seconds for the next delivery and fails if none arrives.
         */
        public Intent next() throws InterruptedException {
            Intent intent = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(intent);
            return intent;
        }
    }
}
