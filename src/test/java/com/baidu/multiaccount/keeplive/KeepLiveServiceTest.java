/*
 * Checks that starting the app schedules the keep-alive job with JobScheduler as one periodic,
 * persisted job with id 1 for KeepLiveService, using the interval stored in KeepLiveConfig.
 * onAppStart is called twice, the second time with a stored interval of zero. That call must
 * replace the job rather than add one, and it must keep the 30-minute period.
 */
package com.baidu.multiaccount.keeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.net.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class KeepLiveServiceTest {

    @Test
    public void appStartSchedulesOnePersistedPeriodicJobWithTheConfiguredInterval() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // 30 minutes is 1,800,000 ms, and getIntervalMillis must report exactly that value at the
        // end.
        KeepLiveConfig.setKeepLiveInternal(app, 30 * DateUtils.MINUTE_IN_MILLIS);

        KeepLiveService.onAppStart(app);
        // A later start with no stored interval keeps the period and still leaves one job.
        KeepLiveConfig.setKeepLiveInternal(app, 0);
        KeepLiveService.onAppStart(app);

        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // There is one job, not two, because scheduling again under the same id 1 replaces the
        // pending job.
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(1, job.getId());
        assertEquals(new ComponentName(app, KeepLiveService.class), job.getService());
        assertTrue(job.isPeriodic());
        assertTrue(job.isPersisted());
        assertEquals(30 * DateUtils.MINUTE_IN_MILLIS, job.getIntervalMillis());
    }
}
