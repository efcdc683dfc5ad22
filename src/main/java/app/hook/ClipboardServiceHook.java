/*
 * Supplies a clipboard service proxy to ServiceBinderProxy. createInterface turns the system
 * binder into the stub interface, and createHandler builds the handler whose named methods receive
 * the intercepted calls. installHook then places the hooked proxy where ClipboardServiceCompat
 * keeps the service. Each handled clipboard call hands its Method and argument array to
 * replaceStringArg and returns that result.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the clipboard service binder. Every handled call below goes through replaceStringArg:
 * the calling package is the first String (an attribution tag may follow it).
 */
public class ClipboardServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new ClipboardHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return ClipboardStubHolder.ClipboardStub.asInterface.call(baseBinder);
    }

    @Override
    protected boolean installHook() {
        // Installing succeeds without a write when the compat layer already holds this hook's
        // proxy, as on a repeated call; otherwise the result is whatever setClipboardService
        // reports.
        IInterface actualProxy = ClipboardServiceCompat.getClipboardService();
        IInterface hookProxy = getHookProxy();
        return actualProxy == hookProxy || ClipboardServiceCompat.setClipboardService(hookProxy);
    }

    class ClipboardHandler extends HookInvocationHandler {

        /**
         * The private constructor leaves createHandler as the only place a handler is built, so
         * there is one per hook instance.
         */
        private ClipboardHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            // asBinder answers with the hook object rather than the system binder, so code that
            // asks the proxy for its binder gets the hooked one back.
            return ClipboardServiceHook.this;
        }

        /**
         * Handler method names match the service calls they intercept; the unused warning is
         * suppressed because no shown code calls them directly.
         */
        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object getPrimaryClip(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object setPrimaryClip(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object getPrimaryClipDescription(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object hasPrimaryClip(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object addPrimaryClipChangedListener(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object removePrimaryClipChangedListener(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object clearPrimaryClip(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        @SuppressWarnings({"SuspiciousMethodCalls", "unused"})
        public Object hasClipboardText(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }
}
