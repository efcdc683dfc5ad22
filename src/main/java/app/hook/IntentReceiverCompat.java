/*
 * Calls performReceive on an IIntentReceiver object, choosing between two declared signatures by
 * API level. dispatchReceive declares Throwable, so errors raised through invokeChecked reach its
 * caller.
 */
package app.hook;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Compat class for {@code android.content.IIntentReceiver}.
 */
public class IntentReceiverCompat {

    public static void dispatchReceive(Object receiver, Intent intent, int resultCode, String data, Bundle extras,
                                       boolean ordered, boolean sticky, int sendingUser) throws Throwable {
        // Above API 16 the seven-argument form also receives sendingUser; on API 16 and below
        // sendingUser is dropped and the six-argument form is called.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            IntentReceiverApi17.performReceive.invokeChecked(receiver, intent, resultCode, data, extras, ordered, sticky, sendingUser);
        } else {
            IntentReceiverLegacy.performReceive.invokeChecked(receiver, intent, resultCode, data, extras, ordered, sticky);
        }
    }

    static class IntentReceiverLegacy {
        static final Class<?> TYPE = ClassLookup.resolve(IntentReceiverLegacy.class, "android.content.IIntentReceiver");

        @ParamTypes({
                Intent.class,
                int.class,
                String.class,
                Bundle.class,
                boolean.class,
                boolean.class
        })
        static MethodRef<Void> performReceive;

        private IntentReceiverLegacy() {}
    }

    /**
     * This is the same as IntentReceiverLegacy's signature, with a trailing int for the sending
     * user.
     */
    static class IntentReceiverApi17 {
        static final Class<?> TYPE = ClassLookup.resolve(IntentReceiverApi17.class, "android.content.IIntentReceiver");

        @ParamTypes({
                Intent.class,
                int.class,
                String.class,
                Bundle.class,
                boolean.class,
                boolean.class,
                int.class
        })
        static MethodRef<Void> performReceive;

        private IntentReceiverApi17() {}
    }
}
