/*
 * Wraps the graphics stats interface, obtained from the base binder through the nested stub
 * holder's asInterface, and sends requestBufferForProcess through replaceStringArg.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the graphics stats binder: a process's buffer is asked for as the host's.
 */
public class GraphicsStatsHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new GraphicsStatsHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return GraphicsStatsStub.asInterface.call(baseBinder);
    }

    class GraphicsStatsHandler extends HookInvocationHandler {

        private GraphicsStatsHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            // Answering asBinder with the hook keeps callers on the wrapper.
            return GraphicsStatsHook.this;
        }

        public Object requestBufferForProcess(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }

    static class GraphicsStatsStub {
        /**
         * ClassLookup binds asInterface to the static method whose only parameter is an IBinder,
         * as ParamTypes names it.
         */
        static final Class<?> TYPE = ClassLookup.resolve(GraphicsStatsStub.class, "android.view.IGraphicsStats$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
