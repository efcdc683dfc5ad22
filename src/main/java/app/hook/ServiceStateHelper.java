/*
 * Drives a slot process's service lifecycle through reflective references to IApplicationThread.
 * sendCreate, sendStart, sendBind, sendUnbind and sendDestroy each call the matching schedule
 * method, with the service record's token as the first argument. All five funnel through call,
 * which turns any failure into a RemoteException. The helper keeps no state, so the order of calls
 * is left to the caller.
 */
package app.hook;

import android.app.ServiceStartArgs;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.content.pm.ServiceInfo;
import android.content.res.CompatibilityInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Collections;

/**
 * The service lifecycle calls a slot process's application thread takes, the service record
 * being the token. A failure of the call comes back as a RemoteException.
 */
public class ServiceStateHelper {

    /**
     * Reflected IApplicationThread methods; each ParamTypes list is the signature used to find
     * that method.
     */
    static class ApplicationThread {
        static final Class<?> TYPE = ClassLookup.resolve(ApplicationThread.class, "android.app.IApplicationThread");

        @ParamTypes({IBinder.class, ServiceInfo.class, CompatibilityInfo.class, int.class})
        static MethodRef<Void> scheduleCreateService;

        @ParamTypes({IBinder.class, ParceledListSlice.class})
        static MethodRef<Void> scheduleServiceArgs;

        @ParamTypes({IBinder.class, Intent.class, boolean.class, int.class, long.class})
        static MethodRef<Void> scheduleBindService;

        @ParamTypes({IBinder.class, Intent.class})
        static MethodRef<Void> scheduleUnbindService;

        @ParamTypes(IBinder.class)
        static MethodRef<Void> scheduleStopService;

        private ApplicationThread() {}
    }

    /**
     * Builds ServiceStartArgs reflectively, with arguments in the order taskRemoved, startId,
     * flags, intent.
     */
    static class StartArgs {
        static final Class<?> TYPE = ClassLookup.resolve(StartArgs.class, ServiceStartArgs.class);

        @ParamTypes({boolean.class, int.class, int.class, Intent.class})
        static ConstructorRef<Object> startArgsConstructor;

        private StartArgs() {}
    }

    public static void sendCreate(IInterface appThread, IBinder token, ServiceInfo info, int processState)
            throws RemoteException {
        // Every service is created with the platform's default CompatibilityInfo.
        call(ApplicationThread.scheduleCreateService, appThread, token, info,
                CompatibilityInfoHolder.DEFAULT_COMPATIBILITY_INFO.access(), processState);
    }

    public static void sendStart(IInterface appThread, IBinder token, boolean taskRemoved, int startId, int flags,
                                 Intent intent) throws RemoteException {
        // The start arguments travel as a ParceledListSlice holding exactly one ServiceStartArgs,
        // so each sendStart delivers a single start.
        Object args = StartArgs.startArgsConstructor.newInstance(taskRemoved, startId, flags, intent);
        call(ApplicationThread.scheduleServiceArgs, appThread, token,
                ParceledListSliceHelper.ParceledListSliceNew.sliceConstructor.newInstance(Collections.singletonList(args)));
    }

    public static void sendBind(IInterface appThread, IBinder token, Intent intent, boolean rebind, int processState)
            throws RemoteException {
        // The trailing 0L fills the long parameter of scheduleBindService.
        call(ApplicationThread.scheduleBindService, appThread, token, intent, rebind, processState, 0L);
    }

    public static void sendUnbind(IInterface appThread, IBinder token, Intent intent) throws RemoteException {
        call(ApplicationThread.scheduleUnbindService, appThread, token, intent);
    }

    public static void sendDestroy(IInterface appThread, IBinder token) throws RemoteException {
        call(ApplicationThread.scheduleStopService, appThread, token);
    }

    /**
     * A RemoteException passes through unchanged. Any other Throwable, such as a failed reflective
     * lookup or a runtime exception from the call, becomes a RemoteException carrying its toString
     * text, so callers handle only one checked type.
     */
    private static void call(MethodRef<Void> method, IInterface appThread, Object... args) throws RemoteException {
        try {
            method.invokeChecked(appThread, args);
        } catch (RemoteException e) {
            throw e;
        } catch (Throwable t) {
            throw new RemoteException(String.valueOf(t));
        }
    }
}
