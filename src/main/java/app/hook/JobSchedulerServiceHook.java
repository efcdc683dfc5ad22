/*
 * Replaces the job scheduler binder with a proxy whose handler answers scheduling, cancelling and
 * lookup calls from JobProxy, so these calls never reach the system service. createInterface turns
 * the real binder into the scheduler interface through Stub.asInterface, which JobSchedulerStub
 * binds by reflection. Each handled call takes its job or job id from args[1].
 */
package app.hook;

import android.app.job.JobInfo;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the job scheduler binder: a clone's jobs are kept by the engine's job service (JobProxy)
 * instead of the system's.
 */
public class JobSchedulerServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new JobSchedulerServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return JobSchedulerStub.asInterface.call(baseBinder);
    }

    class JobSchedulerServiceHandler extends HookInvocationHandler {

        private JobSchedulerServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            // Returns the hook itself, so a caller that asks the interface for its binder keeps
            // getting the proxy and not the system binder.
            return JobSchedulerServiceHook.this;
        }

        public Object schedule(Method method, Object... args) {
            return JobProxy.schedule((JobInfo) args[1]);
        }

        public Object enqueue(Method method, Object... args) {
            return JobProxy.schedule((JobInfo) args[1]);
        }

        public Object cancel(Method method, Object... args) {
            JobProxy.cancel((int) args[1]);
            // The 0 is the result handed back to the caller; the system is not asked.
            return 0;
        }

        public Object cancelAll(Method method, Object... args) {
            JobProxy.cancelAll();
            return 0;
        }

        public Object cancelAllInNamespace(Method method, Object... args) {
            // The namespace argument is ignored, so this cancels every JobProxy job, the same as
            // cancelAll.
            JobProxy.cancelAll();
            return 0;
        }

        public Object getAllPendingJobsInNamespace(Method method, Object... args) {
            // wrapAsSlice is given the method as well, so it can build the slice type that method
            // returns around JobProxy's list.
            return ParceledListSliceHelper.wrapAsSlice(method, JobProxy.getAllPendingJobs());
        }

        public Object getPendingJob(Method method, Object... args) {
            JobRecord record = JobProxy.getPendingJob((int) args[1]);
            // JobProxy keeps JobRecords; the caller gets the record's JobInfo, or null when no job
            // has that id.
            return record != null ? record.job : null;
        }
    }

    static class JobSchedulerStub {
        /**
         * Resolved by class name; asInterface is then bound on this type with an IBinder
         * parameter.
         */
        static final Class<?> TYPE = ClassLookup.resolve(JobSchedulerStub.class, "android.app.job.IJobScheduler$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
