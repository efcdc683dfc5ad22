/*
 * Schedules a periodic, persisted JobScheduler job that points at this service, while the job
 * itself does no work. startJobScheduler replaces any job with the same id and takes its period
 * from KeepLiveConfig when that value is positive, otherwise from a ten-minute default.
 */
package com.baidu.multiaccount.keeplive;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

import app.net.AppContextHolder;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepLiveService extends JobService {
    private static final String TAG = "KeepLiveService";
    private static final boolean DEBUG = false;

    private static final int KEEP_ALIVE_JOB_ID = 1;
    /**
     * Because this is static, a positive configured interval replaces the default for the life of
     * the process, and a later read of 0 keeps the last value rather than restoring ten minutes.
     */
    private static long sKeepLiveInternal = 10 * DateUtils.MINUTE_IN_MILLIS;

    public static void onAppStart(Context context) {
        startJobScheduler(KEEP_ALIVE_JOB_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Returning false tells the scheduler the job has finished and nothing is still running in
        // the background.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    public static void startJobScheduler(int id) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Context context = AppContextHolder.get();
                JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (js != null) {
                    //  先清除之前的job
                    js.cancel(id);
                    //  读取配置的保活间隔
                    long internal = KeepLiveConfig.getKeepLiveInternal(AppContextHolder.get());
                    // Only positive values are taken; for example, a stored 0 leaves the period at
                    // 600000 ms.
                    if (internal > 0) {
                        sKeepLiveInternal = internal;
                    }
                    JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, KeepLiveService.class));
                    builder.setPeriodic(sKeepLiveInternal);
                    // Persisting keeps the job scheduled across device reboots.
                    builder.setPersisted(true);
                    js.schedule(builder.build());
                }
            }
        } catch (Exception e) {
        }
    }
}
