/*
 * Serves account-manager calls made on a dynamic proxy from AccountManagerAccess instead of the
 * system service. ServiceBinderProxy builds that proxy lazily. createInterface turns the real
 * binder into the service interface, and createHandler supplies the handler. The handler's public
 * methods are matched by name to the proxied interface methods. Each handler method casts
 * positional arguments to the types it expects and forwards them. Methods that hand back a value
 * return it; those that pass an IAccountManagerResponse return 0. Interface methods with no
 * same-named handler method go on to the real service.
 */
package app.hook;

import android.accounts.Account;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

public class AccountManagerHook extends ServiceBinderProxy {

    @Override
    protected IInterface createInterface(IBinder binder) {
        // The stub class's static asInterface is called reflectively with the real binder; the
        // IInterface it returns is the target for calls the handler does not take over.
        return AccountManagerStubs.AccountManagerStubHolder.asInterface.call(binder);
    }

    @Override
    protected HookInvocationHandler createHandler() {
        return new AccountManagerHandler();
    }

    /**
     * Every handler method takes (Method, Object...) because HookInvocationHandler.invoke calls it
     * as hookMethod.invoke(this, method, args). Matching is by name alone, so all overloads of one
     * interface method reach the same handler method.
     */
    class AccountManagerHandler extends HookInvocationHandler {

        private AccountManagerHandler() {
        }

        @Override
        public IBinder asBinder(Method method, Object... args) {
            // Returns the enclosing hook object rather than the raw binder, so asBinder on the
            // proxy yields the ServiceBinderProxy, whose queryLocalInterface leads back to this
            // proxy.
            return AccountManagerHook.this;
        }

        public Object getPassword(Method method, Object... args) {
            return AccountManagerAccess.getPassword((Account) args[0]);
        }

        public Object getUserData(Method method, Object... args) {
            return AccountManagerAccess.getUserData((Account) args[0], (String) args[1]);
        }

        public Object getAuthenticatorTypes(Method method, Object... args) {
            return AccountManagerAccess.getAuthenticatorTypes();
        }

        public Object getAccounts(Method method, Object... args) {
            return AccountManagerAccess.getAccounts((String) args[0]);
        }

        /**
         * All arguments are ignored and null is passed as the type filter.
         */
        public Object getAccountsForPackage(Method method, Object... args) {
            return AccountManagerAccess.getAccounts(null);
        }

        /**
         * Only args[0], read as the account type, is used; any later arguments are not read.
         */
        public Object getAccountsByTypeForPackage(Method method, Object... args) {
            String type = (String) args[0];
            return AccountManagerAccess.getAccounts(type);
        }


        /**
         * Only args[0] is read; any later arguments are dropped.
         */
        public Object getAccountsAsUser(Method method, Object... args) {
            return AccountManagerAccess.getAccounts((String) args[0]);
        }

        public Object hasFeatures(Method method, Object... args) {
            // The answer goes to the response object in args[0]; the 0 returned here is not the
            // feature result.
            AccountManagerAccess.hasFeatures((IAccountManagerResponse) args[0], (Account) args[1], (String[]) args[2]);
            return 0;
        }

        public Object getAccountsByFeatures(Method method, Object... args) {
            AccountManagerAccess.getAccountsByFeatures((IAccountManagerResponse) args[0], (String) args[1], (String[]) args[2]);
            return 0;
        }

        public Object addAccountExplicitly(Method method, Object... args) {
            return AccountManagerAccess.addAccountExplicitly((Account) args[0], (String) args[1], (Bundle) args[2]);
        }

        public Object removeAccount(Method method, Object... args) {
            // Reads the first three arguments in the order response, account, boolean.
            AccountManagerAccess.removeAccount((IAccountManagerResponse) args[0], (Account) args[1], (boolean) args[2]);
            return 0;
        }

        public Object removeAccountAsUser(Method method, Object... args) {
            // Maps to the same call as removeAccount and reads the same three positions; any later
            // argument is not used.
            AccountManagerAccess.removeAccount((IAccountManagerResponse) args[0], (Account) args[1], (boolean) args[2]);
            return 0;
        }

        public Object removeAccountExplicitly(Method method, Object... args) {
            return AccountManagerAccess.removeAccountExplicitly((Account) args[0]);
        }

        public Object invalidateAuthToken(Method method, Object... args) {
            AccountManagerAccess.invalidateAuthToken((String) args[0], (String) args[1]);
            return 0;
        }

        public Object peekAuthToken(Method method, Object... args) {
            return AccountManagerAccess.peekAuthToken((Account) args[0], (String) args[1]);
        }

        public Object setAuthToken(Method method, Object... args) {
            AccountManagerAccess.setAuthToken((Account) args[0], (String) args[1], (String) args[2]);
            return 0;
        }

        public Object setPassword(Method method, Object... args) {
            AccountManagerAccess.setPassword((Account) args[0], (String) args[1]);
            return 0;
        }

        public Object clearPassword(Method method, Object... args) {
            AccountManagerAccess.clearPassword((Account) args[0]);
            return 0;
        }

        public Object setUserData(Method method, Object... args) {
            AccountManagerAccess.setUserData((Account) args[0], (String) args[1], (String) args[2]);
            return 0;
        }

        public Object getAuthToken(Method method, Object... args) {
            // The six positions are response, account, token type, two booleans and an options
            // bundle, in that order; a different argument layout fails at the cast.
            AccountManagerAccess.getAuthToken((IAccountManagerResponse) args[0], (Account) args[1], (String) args[2], (boolean) args[3], (boolean) args[4], (Bundle) args[5]);
            return 0;
        }

        public Object addAccount(Method method, Object... args) {
            AccountManagerAccess.addAccount((IAccountManagerResponse) args[0], (String) args[1], (String) args[2], (String[]) args[3], (boolean) args[4], (Bundle) args[5]);
            return 0;
        }

        public Object addAccountAsUser(Method method, Object... args) {
            // Same forwarding as addAccount; arguments past index 5 are not read.
            AccountManagerAccess.addAccount((IAccountManagerResponse) args[0], (String) args[1], (String) args[2], (String[]) args[3], (boolean) args[4], (Bundle) args[5]);
            return 0;
        }

        public Object updateCredentials(Method method, Object... args) {
            AccountManagerAccess.updateCredentials((IAccountManagerResponse) args[0], (Account) args[1], (String) args[2], (boolean) args[3], (Bundle) args[4]);
            return 0;
        }

        public Object editProperties(Method method, Object... args) {
            AccountManagerAccess.editProperties((IAccountManagerResponse) args[0], (String) args[1], (boolean) args[2]);
            return 0;
        }

        public Object confirmCredentialsAsUser(Method method, Object... args) {
            // This user variant reads positions in the order response, account, bundle, boolean
            // and calls the plain confirmCredentials.
            AccountManagerAccess.confirmCredentials((IAccountManagerResponse) args[0], (Account) args[1], (Bundle) args[2], (boolean) args[3]);
            return 0;
        }

        public Object accountAuthenticated(Method method, Object... args) {
            return AccountManagerAccess.accountAuthenticated((Account) args[0]);
        }

        public Object getAuthTokenLabel(Method method, Object... args) {
            AccountManagerAccess.getAuthTokenLabel((IAccountManagerResponse) args[0], (String) args[1], (String) args[2]);
            return 0;
        }

        public Object renameAccount(Method method, Object... args) {
            AccountManagerAccess.renameAccount((IAccountManagerResponse) args[0], (Account) args[1], (String) args[2]);
            return 0;
        }

        public Object getPreviousName(Method method, Object... args) {
            return AccountManagerAccess.getPreviousName((Account) args[0]);
        }

    }

}
