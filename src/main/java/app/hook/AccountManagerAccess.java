/*
 * Stores and serves the accounts that cloned apps register, in place of the system account
 * manager. Each operation that touches stored data opens a fresh AccountsFile, which loads the
 * whole record list for the current virtual user. It then finds or edits the matching
 * AccountRecord and, for a change, saves the list back. All file access runs under the class
 * monitor, so within one process a load, edit and save never interleave. Callback-style methods
 * answer through the IAccountManagerResponse with a result Bundle or an error code, and a failed
 * delivery is dropped.
 */
package app.hook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The accounts of the clones of a virtual user, kept in a file of the engine so that every slot
 * process of that user sees the same ones. The engine runs no clone's authenticator: a call that
 * needs one answers ERROR_CODE_UNSUPPORTED_OPERATION.
 */
public class AccountManagerAccess {

    /**
     * One stored account: the Account key, its password, the name it had before its latest rename,
     * and two string bundles, userData by key and authTokens by token type. The bundles start
     * empty so a new record can be written to at once.
     */
    private static class AccountRecord {
        Account account;
        String password;
        String previousName;
        Bundle userData = new Bundle();
        Bundle authTokens = new Bundle();
    }

    /**
     * The on-disk list of AccountRecords for the current virtual user. The BackupHandler overrides
     * below give the file its magic string, version and field layout.
     */
    private static class AccountsFile extends BackupHandler {
        final ArrayList<AccountRecord> records = new ArrayList<>();

        /**
         * Loads as soon as it is built, so records reflects the file at construction time. A
         * change saved by anyone later is seen only by a new AccountsFile.
         */
        AccountsFile() {
            super(getFile());
            load();
        }

        private static File getFile() {
            // One file per virtual user under the data dir's system/accounts, named by the user
            // id; e.g. user 0 uses 0.dat. mkdirs makes sure the directory exists before the file
            // is handed to the base class.
            File dir = new File(StoragePaths.getDataDir(), "system" + File.separator + "accounts");
            dir.mkdirs();
            return new File(dir, VirtualUids.getCurrentUserId() + ".dat");
        }

        /**
         * Linear search by Account.equals, which compares name and type, returning the first match
         * or null. addAccountExplicitly and renameAccount refuse a name already taken for that
         * type, so at most one record matches an account they stored.
         */
        AccountRecord find(Account account) {
            for (AccountRecord record : records) {
                if (record.account.equals(account)) {
                    return record;
                }
            }
            return null;
        }

        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public void writeMagic(Parcel parcel) {
            // The magic string is written ahead of the data; checkMagic accepts the file only when
            // the same string reads back.
            parcel.writeString("MAAC");
        }

        @Override
        public boolean checkMagic(Parcel parcel) {
            return "MAAC".equals(parcel.readString());
        }

        @Override
        public boolean onVersionChanged(int oldVersion, int newVersion) {
            return false;
        }

        @Override
        public void writeData(Parcel parcel) {
            // The count comes first, then five fields per record in a fixed order. readData reads
            // them back in exactly this order, so a new field must be added to both methods at the
            // same place.
            parcel.writeInt(records.size());
            for (AccountRecord record : records) {
                record.account.writeToParcel(parcel, 0);
                parcel.writeString(record.password);
                parcel.writeString(record.previousName);
                parcel.writeBundle(record.userData);
                parcel.writeBundle(record.authTokens);
            }
        }

        @Override
        public void readData(Parcel parcel) {
            // Reads count records in writeData's order. Both bundles use this class's loader to
            // resolve any parcelables they hold.
            int count = parcel.readInt();
            for (int i = 0; i < count; i++) {
                AccountRecord record = new AccountRecord();
                record.account = Account.CREATOR.createFromParcel(parcel);
                record.password = parcel.readString();
                record.previousName = parcel.readString();
                record.userData = parcel.readBundle(AccountManagerAccess.class.getClassLoader());
                record.authTokens = parcel.readBundle(AccountManagerAccess.class.getClassLoader());
                records.add(record);
            }
        }

        @Override
        public void onReadFailed() {
            // Drops whatever records were read before the failure, so a damaged file gives an
            // empty account list rather than a partial one.
            records.clear();
        }
    }

    /**
     * Read-only lookup shared by the getters; a null account short-circuits to null without
     * reading the file.
     */
    private static synchronized AccountRecord get(Account account) {
        return account != null ? new AccountsFile().find(account) : null;
    }

    public static String getPassword(Account account) {
        AccountRecord record = get(account);
        // Null both for an unknown account and for a stored account that has no password.
        return record != null ? record.password : null;
    }

    public static String getUserData(Account account, String key) {
        AccountRecord record = get(account);
        // Values are strings because addAccountExplicitly and update store them with putString; a
        // missing key or an unknown account gives null.
        return record != null ? record.userData.getString(key) : null;
    }

    public static AuthenticatorDescription[] getAuthenticatorTypes() {
        // Always an empty array, as no authenticator type is run here.
        return new AuthenticatorDescription[0];
    }

    /**
     * A null type gives the accounts of every type.
     */
    public static synchronized Account[] getAccounts(String type) {
        // Collects the matching Account objects in stored order; e.g. records of types a, b, a
        // asked for type "a" give two accounts.
        ArrayList<Account> accounts = new ArrayList<>();
        for (AccountRecord record : new AccountsFile().records) {
            if (type == null || type.equals(record.account.type)) {
                accounts.add(record.account);
            }
        }
        return accounts.toArray(new Account[accounts.size()]);
    }

    /**
     * Without the authenticator only an empty list of features is known to be had.
     */
    public static void hasFeatures(IAccountManagerResponse response, Account account, String[] features) {
        // Any requested feature would need the authenticator. Null or empty features reduce the
        // question to whether the account is stored, and a null account answers false.
        if (features != null && features.length > 0) {
            unsupported(response);
            return;
        }
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, get(account) != null);
        answer(response, result);
    }

    public static void getAccountsByFeatures(IAccountManagerResponse response, String type, String[] features) {
        // Same rule as hasFeatures: with no features the answer is getAccounts(type) under
        // KEY_ACCOUNTS, and a null type lists every stored account.
        if (features != null && features.length > 0) {
            unsupported(response);
            return;
        }
        Bundle result = new Bundle();
        result.putParcelableArray(AccountManager.KEY_ACCOUNTS, getAccounts(type));
        answer(response, result);
    }

    /**
     * False when the account exists already.
     */
    public static synchronized boolean addAccountExplicitly(Account account, String password, Bundle extras) {
        // The load, duplicate check, add and save all run under the class lock, so two adds of the
        // same account in one process cannot both succeed.
        AccountsFile file = new AccountsFile();
        if (account == null || file.find(account) != null) {
            return false;
        }
        AccountRecord record = new AccountRecord();
        record.account = account;
        record.password = password;
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Every extra is stored as its String.valueOf, so an int 5 becomes "5" and a null
                // value becomes "null". getUserData later returns these strings.
                record.userData.putString(key, String.valueOf(extras.get(key)));
            }
        }
        file.records.add(record);
        file.save();
        return true;
    }

    public static void removeAccount(IAccountManagerResponse response, Account account, boolean expectActivityLaunch) {
        Bundle result = new Bundle();
        // Removal happens at once with no authenticator step; KEY_BOOLEAN_RESULT tells whether a
        // record was there.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, removeAccountExplicitly(account));
        answer(response, result);
    }

    public static synchronized boolean removeAccountExplicitly(Account account) {
        AccountsFile file = new AccountsFile();
        // A null account matches no record, since Account.equals(null) is false, so the method
        // returns false.
        AccountRecord record = file.find(account);
        if (record == null) {
            return false;
        }
        file.records.remove(record);
        file.save();
        return true;
    }

    public static synchronized void invalidateAuthToken(String type, String token) {
        AccountsFile file = new AccountsFile();
        for (AccountRecord record : file.records) {
            // Only accounts of the given type are scanned. A null type matches none, because the
            // comparison is called on the stored type.
            if (record.account.type.equals(type)) {
                for (Iterator<String> it = record.authTokens.keySet().iterator(); it.hasNext(); ) {
                    // TextUtils.equals treats two nulls as equal, so a null token drops entries
                    // whose value is null.
                    if (TextUtils.equals(token, record.authTokens.getString(it.next()))) {
                        it.remove();
                    }
                }
            }
        }
        // The file is rewritten even when no token matched.
        file.save();
    }

    public static String peekAuthToken(Account account, String tokenType) {
        AccountRecord record = get(account);
        return record != null ? record.authTokens.getString(tokenType) : null;
    }

    public static void setAuthToken(Account account, String tokenType, String token) {
        update(account, 0, tokenType, token);
    }

    public static void setPassword(Account account, String password) {
        // Goes through the same branch as clearPassword, so setting a password also wipes every
        // stored auth token of the account.
        update(account, 1, null, password);
    }

    /**
     * Clears the auth tokens too, as a new password makes them invalid.
     */
    public static void clearPassword(Account account) {
        update(account, 1, null, null);
    }

    public static void setUserData(Account account, String key, String value) {
        update(account, 2, key, value);
    }

    /**
     * The token the clone stored, else ERROR_CODE_UNSUPPORTED_OPERATION.
     */
    public static void getAuthToken(IAccountManagerResponse response, Account account, String tokenType,
                                    boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle options) {
        // Only a token stored earlier through setAuthToken can be returned. With none stored, or a
        // null account, the caller gets the unsupported error.
        String token = peekAuthToken(account, tokenType);
        if (token == null) {
            unsupported(response);
            return;
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        answer(response, result);
    }

    public static void addAccount(IAccountManagerResponse response, String type, String tokenType, String[] features,
                                  boolean expectActivityLaunch, Bundle options) {
        // Creating an account needs the authenticator; here an account can only be stored through
        // addAccountExplicitly.
        unsupported(response);
    }

    public static void updateCredentials(IAccountManagerResponse response, Account account, String tokenType,
                                         boolean expectActivityLaunch, Bundle options) {
        unsupported(response);
    }

    public static void editProperties(IAccountManagerResponse response, String type, boolean expectActivityLaunch) {
        unsupported(response);
    }

    public static void confirmCredentials(IAccountManagerResponse response, Account account, Bundle options,
                                          boolean expectActivityLaunch) {
        unsupported(response);
    }

    public static boolean accountAuthenticated(Account account) {
        // An account counts as authenticated whenever it is stored; no credential is checked.
        return get(account) != null;
    }

    public static void getAuthTokenLabel(IAccountManagerResponse response, String type, String tokenType) {
        unsupported(response);
    }

    /**
     * The account keeps its data under the new name and remembers the old one.
     */
    public static void renameAccount(IAccountManagerResponse response, Account account, String newName) {
        // Built before taking the lock. A rename keeps the type, so the clash check looks for the
        // new name under the same type.
        Account renamed = new Account(newName, account.type);
        // Same monitor as the synchronized static methods, so the find, the clash check and the
        // save act as one step within this process.
        synchronized (AccountManagerAccess.class) {
            AccountsFile file = new AccountsFile();
            AccountRecord record = file.find(account);
            // Fails when the account is unknown or the new name is taken; e.g. renaming a to b
            // while b exists changes nothing and reports BAD_ARGUMENTS.
            if (record == null || file.find(renamed) != null) {
                renamed = null;
            } else {
                record.account = renamed;
                record.previousName = account.name;
                file.save();
            }
        }
        // renamed doubles as the success flag, and the reply is sent only after the lock is
        // released.
        if (renamed == null) {
            try {
                response.onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "no account to rename");
            } catch (RemoteException ignored) {
            }
            return;
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, renamed.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, renamed.type);
        answer(response, result);
    }

    public static String getPreviousName(Account account) {
        AccountRecord record = get(account);
        // Holds only the name before the latest rename; a second rename overwrites it.
        return record != null ? record.previousName : null;
    }

    /**
     * what: 0 an auth token, 1 the password, 2 user data.
     */
    private static synchronized void update(Account account, int what, String key, String value) {
        AccountsFile file = new AccountsFile();
        // A null or unknown account makes every setter a silent no-op, and nothing is saved.
        AccountRecord record = account != null ? file.find(account) : null;
        if (record == null) {
            return;
        }
        if (what == 0) {
            record.authTokens.putString(key, value);
        } else if (what == 1) {
            record.password = value;
            record.authTokens.clear();
        } else {
            record.userData.putString(key, value);
        }
        file.save();
    }

    /**
     * A failure to deliver is dropped; the operation's own effect, e.g. a saved removal, stays in
     * place.
     */
    private static void answer(IAccountManagerResponse response, Bundle result) {
        try {
            response.onResult(result);
        } catch (RemoteException ignored) {
        }
    }

    /**
     * This is the single error used for every operation that would need a clone's authenticator.
     */
    private static void unsupported(IAccountManagerResponse response) {
        try {
            response.onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "no authenticator in the engine");
        } catch (RemoteException ignored) {
        }
    }
}
