package app.hook;

import android.content.Context;
import android.content.Intent;

import com.baidu.multiaccount.engine.stub.StubPendingActivity;
import com.baidu.multiaccount.engine.stub.StubPendingReceiver;

/**
 * A clone's pending intents point at the host's trampolines, which hand the clone's own intent to
 * the engine when they are sent (PendingIntentHelper unwraps them).
 */
public class IntentRedirector {

    /**
     * The trampoline intent for a broadcast (type 1) or activity (type 2) intent sender, else null.
     * Each distinct clone intent gets its own action, so intent senders stay as distinct as the
     * clone's intents are.
     */
    public static Intent redirectIntent(Context context, int type, String creator, Intent intent, int vuid) {
        Class<?> trampoline = type == 1 ? StubPendingReceiver.class : type == 2 ? StubPendingActivity.class : null;
        if (trampoline == null || intent == null) {
            return null;
        }
        Intent wrapper = new Intent(creator + "/" + vuid + "/" + intent.cloneFilter().toUri(0));
        wrapper.setClassName(context, trampoline.getName());
        wrapper.putExtra("_MA_e_intent_", intent);
        wrapper.putExtra("_MA_e_vuid_", vuid);
        return wrapper;
    }

    /**
     * The engine's own broadcasts, which no clone may send.
     */
    public static boolean isBlockedAction(String action) {
        return action != null && action.startsWith("_MA_");
    }

    /**
     * The clone's own permissions, which the host does not hold but the clone has in the engine.
     */
    public static boolean isGrantedPermission(String permission) {
        String packageName = CloneProcessInfo.getInstance().getPackageName();
        return packageName != null && permission != null && permission.startsWith(packageName + ".");
    }
}
