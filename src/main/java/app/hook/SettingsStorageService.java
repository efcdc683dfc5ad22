/*
 * Serves IVStorageService calls in-process, keeping two kinds of per-user data. Named string and
 * boolean values live in valuesByUser, guarded by its own monitor and saved through SettingsBackup
 * after each set. Table rows live in SettingsFile objects cached in cacheByUser, guarded by that
 * map's monitor, each backed by its own file that is rewritten on every put. Every
 * IVStorageService call first checks the user id against UserManager, and a row lookup that misses
 * falls back to the device's real Settings value.
 */
package app.hook;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import app.net.AppContextHolder;
import app.net.IoUtils;

public class SettingsStorageService extends IVStorageService.Stub {
    private final SettingsBackup settingsPersistence;
    private final SparseArray<HashMap<String, SettingEntry>> valuesByUser;
    private final SparseArray<HashMap<String, SettingsFile>> cacheByUser;

    public SettingsStorageService() {
        settingsPersistence = new SettingsBackup(this);
        valuesByUser = new SparseArray<>();
        cacheByUser = new SparseArray<>();

        synchronized (valuesByUser) {
            // load runs only after valuesByUser is assigned, because readData fills that array
            // through getValuesByUser; holding its monitor keeps the load inside the same lock the
            // accessors use.
            settingsPersistence.load();
        }
    }

    /**
     * Returns the live array rather than a copy; the accessors in this class touch it only while
     * holding its monitor.
     */
    SparseArray<HashMap<String, SettingEntry>> getValuesByUser() {
        return valuesByUser;
    }

    @Override
    public void setString(String name, int userId, String value) throws RemoteException {
        checkUserId(userId);

        synchronized (valuesByUser) {
            // Creates the user's map and the entry if absent, so the first set for a name needs no
            // separate add.
            SettingEntry entry = getOrCreateEntry(name, userId);
            entry.text = value;
            // save runs inside the lock, so no other accessor on valuesByUser can run until it
            // returns.
            settingsPersistence.save();
        }
    }

    /**
     * Callers hold the valuesByUser monitor. A new entry starts with enabled true and null text,
     * so getBoolean on an unknown name returns true and getString returns null, and both getters
     * leave that new entry in the map.
     */
    private SettingEntry getOrCreateEntry(String name, int userId) {
        SettingEntry entry;
        HashMap<String, SettingEntry> userValues = valuesByUser.get(userId);
        if (userValues == null) {
            userValues = new HashMap<>();
            valuesByUser.put(userId, userValues);
        }

        entry = userValues.get(name);
        if (entry == null) {
            entry = new SettingEntry();
            entry.enabled = true;
            userValues.put(name, entry);
        }
        return entry;
    }

    /**
     * Callers hold the cacheByUser monitor. The first request for a table constructs a
     * SettingsFile, which loads its file from disk once; later requests reuse the cached object.
     */
    private SettingsFile getOrCreateFile(String table, int userId) {
        SettingsFile file;
        HashMap<String, SettingsFile> fileList = cacheByUser.get(userId);
        if (fileList == null) {
            fileList = new HashMap<>();
            cacheByUser.put(userId, fileList);
        }

        file = fileList.get(table);
        if (file == null) {
            // Checked only on a cache miss, before the name is used to build a file path.
            checkTable(table);
            File diskFile = StoragePaths.getSettingsFile(userId, table);
            file = new SettingsFile(diskFile);
            fileList.put(table, file);
        }
        return file;
    }

    @Override
    public String getString(String name, int userId) throws RemoteException {
        checkUserId(userId);

        synchronized (valuesByUser) {
            SettingEntry entry = getOrCreateEntry(name, userId);
            return entry.text;
        }
    }

    @Override
    public void setBoolean(String name, int userId, boolean value) throws RemoteException {
        checkUserId(userId);

        synchronized (valuesByUser) {
            SettingEntry entry = getOrCreateEntry(name, userId);
            entry.enabled = value;
            settingsPersistence.save();
        }
    }

    @Override
    public boolean getBoolean(String name, int userId) throws RemoteException {
        checkUserId(userId);

        synchronized (valuesByUser) {
            SettingEntry entry = getOrCreateEntry(name, userId);
            return entry.enabled;
        }
    }

    private void checkUserId(int userId) {
        // Rejects ids UserManager does not list before any lock is taken or any data is created.
        if (!UserManager.getInstance().isUserInList(userId)) {
            throw new IllegalStateException("Invalid userId " + userId);
        }
    }

    private void checkTable(String table) {
        // Rejects . and .., and any name holding a path separator, since File.getName then differs
        // from the whole string; for example a/b gives b and fails.
        if (table != null && (table.equals(".") || table.equals("..")
                || !new File(table).getName().equals(table))) {
            throw new IllegalArgumentException("Invalid table " + table);
        }
    }

    @Override
    public void setSettingValue(String table, int userId, String k, String v) {
        checkUserId(userId);

        SettingsFile file;
        synchronized (cacheByUser) {
            file = getOrCreateFile(table, userId);
            // put saves the table's file before the lock is released.
            file.put(k, v);
        }
    }

    @Override
    public SettingRow[] getSettingEntries(String table, int userId, String k) {
        checkUserId(userId);

        SettingRow[] rows;

        synchronized (cacheByUser) {
            SettingsFile file = getOrCreateFile(table, userId);
            // getEntries returns all rows when k is null or empty, otherwise a one-element array
            // or null; only the null case reaches the fallback.
            rows = file.getEntries(k);
            if (rows == null) {
                // No stored override: fall back to the real system setting
                String value = null;
                ContentResolver contentResolver = AppContextHolder.getContext().getContentResolver();
                // Only these three table names have a fallback; any other table leaves value null
                // and the call returns null.
                switch (table) {
                    case "secure":
                        value = Settings.Secure.getString(contentResolver, k);
                        break;
                    case "system":
                        value = Settings.System.getString(contentResolver, k);
                        break;
                    case "global":
                        // Settings.Global exists from API 17, so older devices get no global
                        // fallback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            value = Settings.Global.getString(contentResolver, k);
                        }
                        break;
                }

                if (!TextUtils.isEmpty(value)) {
                    // The fallback row is built for the reply only and not stored in the file; its
                    // id is one past the file's current version.
                    rows = file.makeEntries(k, value);
                }
            }
        }

        return rows;
    }

    /**
     * Rows of one table for one user, keyed by name, plus a version counter that grows with each
     * non-empty put and supplies new row ids.
     */
    class SettingsFile {
        private int version;
        private HashMap<String, SettingRow> entries;
        private File file;

        public SettingsFile(File file) {
            this.version = 0;
            this.entries = new HashMap<>();
            this.file = file;
            load();
        }

        /**
         * Layout: version, row count, then each row's id, name and value. Exceptions are caught
         * and dropped, so the caller gets no sign of a failed write.
         */
        private void save() {
            Parcel parcel = Parcel.obtain();
            FileOutputStream output = null;
            try {
                parcel.writeInt(version);
                parcel.writeInt(entries.size());
                Iterator<Map.Entry<String, SettingRow>> iter = entries.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, SettingRow> entry = iter.next();
                    SettingRow v = entry.getValue();
                    parcel.writeInt(v.id);
                    parcel.writeString(v.name);
                    parcel.writeString(v.value);
                }

                output = new FileOutputStream(file);
                byte[] data = parcel.marshall();
                output.write(data);
            } catch (Exception ignored) {
            } finally {
                IoUtils.closeQuietly(output);
            }

            parcel.recycle();
        }

        private void load() {
            // A missing file leaves the empty map and version 0 set in the constructor.
            if (!file.exists())
                return;

            FileInputStream input = null;
            byte[] data;
            int numRead;
            Parcel parcel;

            parcel = Parcel.obtain();

            try {
                input = new FileInputStream(file);
                // The buffer is sized from the file length; a single read returning fewer bytes
                // throws, and the load stops there.
                data = new byte[(int) file.length()];
                numRead = input.read(data);

                if (numRead != data.length) {
                    throw new IOException(String.format(Locale.ENGLISH, "Expect length %d, but got %d.",
                            data.length, numRead));
                }

                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the position at the end, so it is reset before reading from
                // the start.
                parcel.setDataPosition(0);

                // Reads fields in the exact order save writes them.
                version = parcel.readInt();
                int size = parcel.readInt();
                for (int i = 0; i < size; i++) {
                    int rowId = parcel.readInt();
                    String k = parcel.readString();
                    String v = parcel.readString();
                    SettingRow row = new SettingRow(rowId, k, v);
                    entries.put(k, row);
                }
            } catch (Exception ignored) {
            } finally {
                IoUtils.closeQuietly(input);
                parcel.recycle();
            }
        }

        public void put(String k, String v) {
            // Example: version 3, put("a","x") makes row id 4 and version 4; put("a","") then
            // removes the row and leaves version 4. The file is saved either way.
            if (TextUtils.isEmpty(v)) {
                entries.remove(k);
            } else {
                int newVersion = ++version;
                SettingRow settingRow = new SettingRow(newVersion, k, v);
                entries.put(k, settingRow);
            }
            save();
        }

        public SettingRow[] makeEntries(String k, String v) {
            SettingRow[] settingRow = new SettingRow[1];
            settingRow[0] = new SettingRow(version + 1, k, v);
            return settingRow;
        }

        /**
         * For an empty key, returns every row in map order, or an empty array if there are none.
         */
        public SettingRow[] getEntries(String k) {
            SettingRow[] rows;

            if (TextUtils.isEmpty(k)) {
                rows = new SettingRow[entries.size()];
                rows = entries.values().toArray(rows);
            } else {
                SettingRow row = entries.get(k);
                if (row != null) {
                    rows = new SettingRow[1];
                    rows[0] = row;
                    return rows;
                }

                return null;
            }

            return rows;
        }
    }
}
