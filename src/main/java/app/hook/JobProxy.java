/*
 * Forwards job-scheduling calls to a remote job service whose binder comes from RuntimeConfig,
 * caching the proxy in a static field. Each public method first gets a live proxy through
 * getService, then calls the matching remote method. A missing service or a RemoteException
 * becomes a fallback value: -1, an empty list, null, or nothing for the void methods.
 */
package app.hook;

import android.app.job.JobInfo;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import app.net.RuntimeConfig;

public class JobProxy {
    /**
     * Cached remote proxy; getService replaces it whenever its binder is missing or no longer
     * answers a ping.
     */
    private static IJobService sService;

    /**
     * Keeps the given proxy while its binder answers pingBinder; otherwise looks the binder up
     * again and caches the new proxy. The result is null when the lookup yields no binder, so
     * every caller checks for null.
     */
    private static IJobService getService(IJobService service) {

        if (service == null || service.asBinder()==null || !service.asBinder().pingBinder()) {
            service = IJobService.Stub.asInterface(RuntimeConfig.getServiceBinder(1, JobSchedulerService.SERVICE_NAME));
            sService = service;
        }
        return service;
    }




    /**
     * -1 covers both an unreachable service and a failed remote call; otherwise the service's own
     * result is returned.
     */
    public static int schedule(JobInfo job) {
        IJobService mServ = getService(sService);
        if (null != mServ) {
            try {
                return mServ.schedule(job);
            } catch (RemoteException e) {
                return -1;
            }
        }
        return -1;
    }


    /**
     * Failure gives a new empty list rather than null, so callers can iterate the result without a
     * null check.
     */
    public static List<JobInfo> getAllPendingJobs() {
        IJobService mServ = getService(sService);
        if (null != mServ) {
            try {
                return mServ.getAllPendingJobs();
            } catch (RemoteException e) {
                return new ArrayList<>();
            }
        }
        return new ArrayList<>();
    }

    /**
     * A RemoteException is swallowed, so the caller cannot tell whether the cancel reached the
     * service.
     */
    public static void cancelAll() {
        IJobService mServ = getService(sService);
        if (null != mServ) {
            try {
                mServ.cancelAll();
            } catch (RemoteException e) {

            }
        }
    }


    public static void cancel(int jobId) {
        IJobService mServ = getService(sService);
        if (null != mServ) {
            try {
                mServ.cancel(jobId);
            } catch (RemoteException e) {

            }
        }
    }


    /**
     * Unlike the list query, failure here returns null.
     */
    public static JobRecord getPendingJob(int jobId) {
        IJobService mServ = getService(sService);
        if (null != mServ) {
            try {
                return mServ.getPendingJob(jobId);
            } catch (RemoteException e) {
                return null;
            }
        }
        return null;
    }
}
