/*
 * Proxies the MMS service binder. Sending, downloading, importing and drafting messages and
 * deleting stored ones each go through replaceStringArg before reaching the system. The class
 * comment ties this step to the calling package becoming the host's.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the MMS service binder: the calling package of sends, downloads and the message store
 * becomes the host's.
 */
public class MmsServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new MmsServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        // Bound through MmsStubHolder, which turns the real binder into the service interface.
        return MmsStubHolder.MmsStub.asInterface.call(baseBinder);
    }

    class MmsServiceHandler extends HookInvocationHandler {

        private MmsServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            // Keeps callers on the proxy when they ask the interface for its binder.
            return MmsServiceHook.this;
        }

        public Object sendMessage(Method method, Object... args) {
            // The same single step as the other handled calls; the message content in the
            // arguments is passed on as given.
            return replaceStringArg(method, args);
        }

        public Object downloadMessage(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object importTextMessage(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object addTextMessageDraft(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object deleteStoredMessage(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }
}
