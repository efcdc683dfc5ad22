/*
 * Locates the system account manager's hidden binder stub class by name, so its static
 * asInterface(IBinder) can be invoked.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

public class AccountManagerStubs {
    public static class AccountManagerStubHolder {
        public static final Class<?> TYPE = ClassLookup.resolve(AccountManagerStubHolder.class, "android.accounts.IAccountManager$Stub");

        @ParamTypes(IBinder.class)
        public static StaticMethodRef<IInterface> asInterface;
    }
}
