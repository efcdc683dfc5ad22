/*
 * Keeps every scheduled job in one in-memory list of JobRecords, each tagged with the vuid of the
 * calling process. Every public call is synchronized on the service, so binder threads never
 * change the list at once. Every call touches only the records whose uid matches the caller's
 * vuid, so one clone cannot see or cancel another's jobs by id.
 */
package app.hook;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Binder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The engine service "VJob": the jobs the clones scheduled, each kept for the vuid of the process
 * that scheduled it (the activity manager tells it by the caller's pid).
 */
public class JobSchedulerService extends IJobService.Stub {
    public static final String SERVICE_NAME = "VJob";

    /**
     * Holds at most one record per pair of vuid and job id, because schedule removes the old one
     * first.
     */
    private final ArrayList<JobRecord> jobs = new ArrayList<JobRecord>();

    /**
     * Asks the activity manager service for the vuid of the calling pid. If that service is not
     * registered or the call fails, the real Binder calling uid is used as the key instead.
     */
    private static int getCallingVuid() {
        ActivityManagerInterface am = ActivityManagerInterface.Stub.asInterface(
                LocalServiceRegistry.get(ActivityManagerInterface.SERVICE_NAME));
        if (am != null) {
            try {
                return am.getVuidForPid(Binder.getCallingPid());
            } catch (RemoteException ignored) {
            }
        }
        return Binder.getCallingUid();
    }

    /**
     * Replaces the caller's job of the same id.
     */
    @Override
    public synchronized int schedule(JobInfo job) {
        if (job == null) {
            return JobScheduler.RESULT_FAILURE;
        }
        int uid = getCallingVuid();
        // When no job matches, find returns null and remove(null) changes nothing, so a first
        // schedule just adds. For example, vuid 10 scheduling id 5 twice leaves a single record
        // holding the later JobInfo.
        jobs.remove(find(uid, job.getId()));
        jobs.add(new JobRecord(uid, job));
        return JobScheduler.RESULT_SUCCESS;
    }

    @Override
    public synchronized List<JobInfo> getAllPendingJobs() {
        int uid = getCallingVuid();
        ArrayList<JobInfo> result = new ArrayList<JobInfo>();
        // Returns the caller's JobInfo objects in scheduling order; an unknown caller gets an
        // empty list.
        for (JobRecord record : jobs) {
            if (record.uid == uid) {
                result.add(record.job);
            }
        }
        return result;
    }

    @Override
    public synchronized void cancelAll() {
        int uid = getCallingVuid();
        // Removes through the iterator, because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<JobRecord> it = jobs.iterator(); it.hasNext(); ) {
            if (it.next().uid == uid) {
                it.remove();
            }
        }
    }

    @Override
    public synchronized void cancel(int jobId) {
        // Cancelling an unknown id is a no-op, because remove(null) finds nothing.
        jobs.remove(find(getCallingVuid(), jobId));
    }

    @Override
    public synchronized JobRecord getPendingJob(int jobId) {
        // Returns null when the caller has no job with that id.
        return find(getCallingVuid(), jobId);
    }

    private JobRecord find(int uid, int jobId) {
        for (JobRecord record : jobs) {
            // Returns the first match; since schedule keeps one record per pair, there is only
            // ever one.
            if (record.uid == uid && record.job.getId() == jobId) {
                return record;
            }
        }
        return null;
    }
}
