/*
 * Proxies the user manager's interface. The handler routes both application-restrictions queries
 * through replaceStringArg. UserManagerStub holds the Stub class and its static asInterface
 * method, which createInterface calls through StaticMethodRef.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the user manager binder: application restrictions are asked for as the host's.
 */
public class UserManagerHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new UserManagerHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        return UserManagerStub.asInterface.call(baseBinder);
    }

    class UserManagerHandler extends HookInvocationHandler {

        private UserManagerHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return UserManagerHook.this;
        }

        public Object getApplicationRestrictions(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getApplicationRestrictionsForUser(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }

    static class UserManagerStub {
        /**
         * The Stub class is looked up by name through ClassLookup, with this holder class passed
         * alongside.
         */
        static final Class<?> TYPE = ClassLookup.resolve(UserManagerStub.class, "android.os.IUserManager$Stub");

        /**
         * The annotation lists IBinder as the parameter type that the bound asInterface method
         * takes.
         */
        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
