/*
 * Builds BroadcastReceiver.PendingResult objects and reads or sets a receiver's pending result
 * through typed references. newPendingResult tries three PendingResult constructor references in
 * turn, from nine arguments down to seven, and uses the first one that is not null. Each nested
 * class declares one constructor signature against the same PendingResult class. The getter and
 * setter delegate to method references invoked on the given receiver.
 */
package app.hook;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Compat class for {@link BroadcastReceiver}
 */
public class BroadcastReceiverCompat {
    public static final Class<?> TYPE = ClassLookup.resolve(BroadcastReceiverCompat.class, BroadcastReceiver.class);

    private static MethodRef<BroadcastReceiver.PendingResult> getPendingResult;
    @ParamTypes(BroadcastReceiver.PendingResult.class)
    private static MethodRef<Void> setPendingResult;

    /**
     * Trailing arguments are dropped as the signature narrows: the eight-argument form omits
     * sendingUid, and the seven-argument form omits both sendingUser and sendingUid.
     */
    public static BroadcastReceiver.PendingResult newPendingResult(int resultCode, String resultData, Bundle resultExtras, int type, boolean ordered, boolean sticky, IBinder token, int sendingUser, int sendingUid) {
        if (PendingResultFull.receiveMethod != null) {
            return PendingResultFull.receiveMethod.newInstance(resultCode, resultData, resultExtras, type,
                    ordered, sticky, token, sendingUser, sendingUid);
        }
        if (PendingResultMid.receiveMethod != null) {
            return PendingResultMid.receiveMethod.newInstance(resultCode, resultData, resultExtras, type,
                    ordered, sticky, token, sendingUser);
        }
        // This reference has no null check: when neither richer constructor reference is set, the
        // seven-argument form is used as the last option.
        return PendingResultBasic.receiveMethod.newInstance(resultCode, resultData, resultExtras, type,
                ordered, sticky, token);
    }

    public static void setPendingResult(BroadcastReceiver receiver, BroadcastReceiver.PendingResult pendingResult) {
        setPendingResult.invoke(receiver, pendingResult);
    }

    public static BroadcastReceiver.PendingResult getPendingResult(BroadcastReceiver receiver) {
        return getPendingResult.invoke(receiver);
    }

    /**
     * Seven-argument form. The ParamTypes order must match the argument order used in
     * newPendingResult.
     */
    static class PendingResultBasic {
        private static final Class<?> TYPE = ClassLookup.resolve(PendingResultBasic.class, BroadcastReceiver.PendingResult.class);
        @ParamTypes({
                int.class,
                String.class,
                Bundle.class,
                int.class,
                boolean.class,
                boolean.class,
                IBinder.class})
        static ConstructorRef<BroadcastReceiver.PendingResult> receiveMethod;

        private PendingResultBasic() {}
    }

    /**
     * Declares the eight-argument signature, which is the seven arguments of PendingResultBasic
     * plus an int in the sendingUser position.
     */
    static class PendingResultMid {
        private static final Class<?> TYPE = ClassLookup.resolve(PendingResultMid.class, BroadcastReceiver.PendingResult.class);
        @ParamTypes({
                int.class,
                String.class,
                Bundle.class,
                int.class,
                boolean.class,
                boolean.class,
                IBinder.class,
                int.class})
        static ConstructorRef<BroadcastReceiver.PendingResult> receiveMethod;

        private PendingResultMid() {}
    }

    /**
     * Declares the nine-argument signature, with sendingUser and then sendingUid as trailing ints;
     * newPendingResult checks this one first.
     */
    static class PendingResultFull {
        private static final Class<?> TYPE = ClassLookup.resolve(PendingResultFull.class, BroadcastReceiver.PendingResult.class);
        @ParamTypes({
                int.class,
                String.class,
                Bundle.class,
                int.class,
                boolean.class,
                boolean.class,
                IBinder.class,
                int.class,
                int.class})
        static ConstructorRef<BroadcastReceiver.PendingResult> receiveMethod;

        private PendingResultFull() {}
    }
}
