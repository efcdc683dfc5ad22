package ma.engine;

import android.content.ComponentName;
import android.content.Intent;

import com.baidu.multiaccount.engine.stub.StubPendingActivity;
import com.baidu.multiaccount.engine.stub.StubPendingReceiver;

/**
 * A clone's pending intent points at a host trampoline (type 1 StubPendingReceiver, 2
 * StubPendingActivity) with the clone's own intent under _MA_e_intent_ and its vuid under
 * _MA_e_vuid_.
 */
public class PendingIntentHelper {

    /**
     * The clone's intent, or null when the wrapper is not one of that type's trampoline.
     */
    public static Intent unwrap(int type, Intent wrapper) {
        ComponentName component = wrapper.getComponent();
        Class<?> trampoline = type == 1 ? StubPendingReceiver.class : type == 2 ? StubPendingActivity.class : null;
        if (trampoline == null || component == null || !trampoline.getName().equals(component.getClassName())) {
            return null;
        }
        try {
            return wrapper.getParcelableExtra("_MA_e_intent_");
        } catch (RuntimeException e) {
            return null;
        }
    }
}
