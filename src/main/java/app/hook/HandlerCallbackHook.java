/*
 * Chains a Handler.Callback ahead of the main thread's handler so that EXECUTE_TRANSACTION
 * messages are inspected before ActivityThread runs them. install places the hook, and
 * handleMessage looks for launch items in both item lists of the transaction. swapLaunches
 * rewrites each matching item's intent and ActivityInfo in place, then posts a front-of-queue task
 * that reports the launch with its token. Every message, rewritten or not, still goes on to the
 * callback that was there before.
 */
package app.hook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;

import ma.engine.ProcessHelper;
import ma.engine.StubIntentInfo;
import ma.engine.VUserHelper;

/**
 * Sits in front of the main thread's ActivityThread handler: the launch of a stub slot activity
 * that carries a clone activity of this process becomes the launch of that activity, with its own
 * intent and ActivityInfo. Other stubs stay as they are (StubActivityBase hands them on).
 */
public class HandlerCallbackHook implements Handler.Callback {
    private final Handler handler;
    /**
     * The callback that was installed before this one; it may be null.
     */
    private final Handler.Callback next;

    private HandlerCallbackHook(Handler handler, Handler.Callback next) {
        this.handler = handler;
        this.next = next;
    }

    /**
     * Once per process; a later call finds the hook in place.
     */
    public static void install() {
        Handler handler = ActivityThreadFields.mH.access(PackageEnv.getActivityThread());
        if (handler == null) {
            return;
        }
        // The instanceof check keeps a second install from wrapping the hook inside another hook.
        Handler.Callback callback = HandlerHolder.mCallback.access(handler);
        if (!(callback instanceof HandlerCallbackHook)) {
            HandlerHolder.mCallback.access(handler, new HandlerCallbackHook(handler, callback));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            if (msg.what == HFields.EXECUTE_TRANSACTION.access() && msg.obj != null) {
                // Both lists are tried because either field may be absent or null, and
                // swapLaunches ignores a null list.
                swapLaunches(msg.obj, TransactionFields.mTransactionItems.access(msg.obj));
                swapLaunches(msg.obj, TransactionFields.mActivityCallbacks.access(msg.obj));
            }
        } catch (Throwable ignored) {
            // A platform without these fields launches the stub, which hands the intent on.
        }
        // Returning false when nothing is chained, or when the chained callback declines, lets
        // Handler run its own handleMessage, so the launch still happens.
        return next != null && next.handleMessage(msg);
    }

    private void swapLaunches(Object transaction, List<?> items) {
        if (items == null) {
            return;
        }
        for (Object item : items) {
            if (!LaunchItemFields.TYPE.isInstance(item)) {
                continue;
            }
            final StubIntentInfo info = new StubIntentInfo(LaunchItemFields.mIntent.access(item));
            // For example, a carried activity for user 10 while the current user is 0 is skipped,
            // and so is one meant for another process; the stub then handles these.
            if (info.intent == null || !TextUtils.equals(info.activityInfo.processName, ProcessHelper.getCurrentProcessName())
                    || info.userId != VUserHelper.getCurrentUserId()) {
                continue;
            }
            IBinder itemToken = LaunchItemFields.mActivityToken.access(item);
            // The item's own token is preferred; the transaction's token is the fallback when the
            // item has none.
            final IBinder token = itemToken != null ? itemToken : TransactionFields.mActivityToken.access(transaction);
            // This one copy is both written into the item and reported later, so both places see
            // the same Intent object.
            final Intent intent = new Intent(info.intent);
            LaunchItemFields.mIntent.access(item, intent);
            LaunchItemFields.mInfo.access(item, info.activityInfo);
            // Runs once this message has launched the activity.
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    ActivityManagerFacade.onActivityLaunched(token, intent, info.activityInfo, info.userId);
                }
            });
        }
    }

    static class ActivityThreadFields {
        static final Class<?> TYPE = ClassLookup.resolve(ActivityThreadFields.class, "android.app.ActivityThread");
        static FieldRef<Handler> mH;
    }

    static class HFields {
        static final Class<?> TYPE = ClassLookup.resolve(HFields.class, "android.app.ActivityThread$H");
        /**
         * Bound by ClassLookup to the static message code in ActivityThread.H.
         */
        static StaticFieldRef<Integer> EXECUTE_TRANSACTION;
    }

    static class TransactionFields {
        static final Class<?> TYPE = ClassLookup.resolve(TransactionFields.class, "android.app.servertransaction.ClientTransaction");
        static FieldRef<List<?>> mTransactionItems;
        static FieldRef<List<?>> mActivityCallbacks;
        static FieldRef<IBinder> mActivityToken;
    }

    static class LaunchItemFields {
        static final Class<?> TYPE = ClassLookup.resolve(LaunchItemFields.class, "android.app.servertransaction.LaunchActivityItem");
        static FieldRef<Intent> mIntent;
        static FieldRef<ActivityInfo> mInfo;
        static FieldRef<IBinder> mActivityToken;
    }
}
