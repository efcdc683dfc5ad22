/*
 * Checks the application's start-up in two processes under Robolectric. The first test inspects
 * the main-process application the runner already built: receivers for network changes and for
 * four unread-message actions, the feedback intent's extras and the push start reports, then opens
 * the launcher activity after marking the wizard as run and a splash as just shown. The second
 * test builds a fresh MainApplication as the core process, with the process name changed and
 * restored in a finally block, then checks the runtime mode, the registered customer service
 * binder, one keep-alive job, the lock service start and the APP_START intent, which it runs
 * through CommonIntentService before polling for the single report.
 */
package com.baidu.multiaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.baidu.multiaccount.applocks.service.AppLockService;
import com.baidu.multiaccount.applocks.utils.AppLocksConfig;
import com.baidu.multiaccount.delegate.MyCustomerService;
import com.baidu.multiaccount.home.HomeActivity;
import com.baidu.multiaccount.home.UnreadMsgReceiver;
import com.baidu.multiaccount.keeplive.KeepLiveService;
import com.baidu.multiaccount.share.ShareToSnsHelper;
import com.baidu.multiaccount.thirdpart.PushReportsTest;
import com.baidu.multiaccount.update.NetworkChangeReceiver;
import com.baidu.multiaccount.utils.CommonIntentService;
import com.baidu.multiaccount.utils.GlobalConfigsMgr;
import com.baidu.ufosdk.UfoSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import app.hook.LocalServiceRegistry;
import app.net.RuntimeConfig;

/**
 * The application's start-up in the main process and in the engine core process, and the
 * launcher's home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the "0" field of every report PushReportsTest.reports reads for the context, keeping
     * their order.
     */
    private static List<String> reportCodes(Context context) throws Exception {
        List<String> codes = new ArrayList<>();
        for (JSONObject report : PushReportsTest.reports(context)) {
            codes.add(report.getString("0"));
        }
        return codes;
    }

    @Test
    public void mainProcessSetsUpReceiversSharingFeedbackAndPushThenHomeShows() throws Exception {
        // Robolectric builds the manifest's application class and runs its onCreate before the
        // test, so the start-up has already happened.
        assertTrue(app instanceof MainApplication);
        boolean network = false;
        boolean unread = false;
        // Each flag is set once any registered receiver matches; the unread receiver must have
        // exactly four actions.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            network |= wrapper.getBroadcastReceiver() instanceof NetworkChangeReceiver
                    && wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
            unread |= wrapper.getBroadcastReceiver() instanceof UnreadMsgReceiver
                    && wrapper.getIntentFilter().countActions() == 4;
        }
        assertTrue(network && unread);
        assertFalse(ShareToSnsHelper.isWechatExist());
        // Extras of the feedback input intent reflect the feedback setup done at start-up.
        Intent feedback = UfoSDK.getFeedbackInputIntent(app, 0);
        assertEquals(app.getString(R.string.feedback_guide), feedback.getStringExtra("first_server_text"));
        assertTrue(feedback.getBooleanExtra("robot_answer", false) && feedback.getBooleanExtra("input_contact", false));
        // Every push switch is on: Techain, Umeng and XG are started (none binds here).
        assertEquals("[104, 105, 106]", reportCodes(app).toString());

        // Both settings are stored before the activity is built; the test then expects the home
        // activity not to be finishing.
        GlobalConfigsMgr.setWizardRun(app);
        GlobalConfigsMgr.setLastSplashTime(app, System.currentTimeMillis());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the views exist and are
        // laid out.
        Activity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.setting_menu_layout).getVisibility());
        // Home starts Baidu push.
        assertTrue(reportCodes(app).contains("101"));
    }

    /**
     * The core process's application, made as the framework makes one for a process start; its
     * APP_START reaches the switch report through CommonIntentService.
     */
    @Test
    public void coreProcessRegistersCustInfoStartsLockKeepAliveAndAppStart() throws Exception {
        // A finished password setting is stored first; the test later expects the lock service to
        // start.
        AppLocksConfig.setPasswordFinish(app, true);
        // Clears what the main-process start-up left behind (the service registration, queued
        // service starts and the report queue file) so only the core start-up's own effects are
        // counted.
        LocalServiceRegistry.remove(MyCustomerService.SERVICE_NAME);
        while (shadowOf(app).getNextStartedService() != null) {
        }
        app.deleteFile("techain_report_queue");
        // The process name is static, so the finally block restores it for other tests.
        ShadowApplication.setProcessName(app.getPackageName() + ":core");
        try {
            // newApplication attaches the base context and callApplicationOnCreate runs onCreate,
            // as for a process start.
            Application core = Instrumentation.newApplication(MainApplication.class, app.getBaseContext());
            new Instrumentation().callApplicationOnCreate(core);
            assertEquals(1, RuntimeConfig.getMode());
            assertTrue(RuntimeConfig.getServiceBinder(1, MyCustomerService.SERVICE_NAME) instanceof MyCustomerService);
        } finally {
            ShadowApplication.setProcessName(app.getPackageName());
        }

        // Exactly one pending job, targeting KeepLiveService.
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(new ComponentName(app, KeepLiveService.class), jobs.get(0).getService());
        Intent appStart = null;
        boolean lock = false;
        Intent started;
        // Drains the started services: any one targeting AppLockService sets lock, and the last
        // one with the APP_START action is kept.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            lock |= AppLockService.class.getName().equals(started.getComponent().getClassName());
            if ("com.baidu.multiaccount.action.APP_START".equals(started.getAction())) {
                appStart = started;
            }
        }
        assertTrue(lock);
        assertEquals(CommonIntentService.class.getName(), appStart.getComponent().getClassName());
        // The report may be written after startCommand returns, so the loop below polls for up to
        // 5 seconds.
        Robolectric.buildService(CommonIntentService.class, appStart).create().startCommand(0, 1);
        List<JSONObject> reports = PushReportsTest.reports(app);
        for (long end = System.currentTimeMillis() + 5000; reports.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            reports = PushReportsTest.reports(app);
        }
        assertEquals(1, reports.size());
        // The core start produces exactly one report, with code 201.
        assertEquals("201", reports.get(0).getString("0"));
    }
}
