package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the search service binder. Its calls name components, which the system knows of the real
 * apps, and no calling package, so each passes through.
 */
public class SearchManagerHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new SearchManagerHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return SearchManagerStub.asInterface.call(baseBinder);
    }

    class SearchManagerHandler extends HookInvocationHandler {

        private SearchManagerHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return SearchManagerHook.this;
        }
    }

    static class SearchManagerStub {
        static final Class<?> TYPE = ClassLookup.resolve(SearchManagerStub.class, "android.app.ISearchManager$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
