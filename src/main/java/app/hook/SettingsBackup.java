/*
 * Saves and restores the per-user string and boolean values of SettingsStorageService through the
 * BackupHandler hooks: a magic header, a version number, and writeData/readData over the store's
 * shared SparseArray. The format is a user count, then for each user its id, an entry count, and
 * each name followed by SettingEntry.writeTo. readData fills the same SparseArray that writeData
 * reads, so a load populates the live store directly.
 */
package app.hook;

import android.os.Parcel;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class SettingsBackup extends BackupHandler {
    private final SettingsStorageService store;
    // Header marker identifying the stored file
    private static final char[] MAGIC_CHARS = {
            'M', 'A', 'S', 'T',
    };

    SettingsBackup(SettingsStorageService store) {
        super(StoragePaths.getStorageFile());
        this.store = store;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void writeMagic(Parcel parcel) {
        parcel.writeCharArray(MAGIC_CHARS);
    }

    @Override
    public boolean checkMagic(Parcel parcel) {
        // createCharArray reads back the array writeMagic wrote; any other content or length
        // returns false.
        return Arrays.equals(parcel.createCharArray(), MAGIC_CHARS);
    }

    @Override
    public boolean onVersionChanged(int i, int j) {
        // Returns false for every pair of old and new version numbers.
        return false;
    }

    @Override
    public void writeData(Parcel parcel) {
        SparseArray<HashMap<String, SettingEntry>> array = store.getValuesByUser();

        int n = array.size();
        // An empty store still writes a count of 0, which readData reads and then stops.
        if (n <= 0) {
            parcel.writeInt(0);
            return;
        }

        parcel.writeInt(n);
        for (int i = 0; i < n; i++) {
            int key = array.keyAt(i);
            parcel.writeInt(key);

            Map<String, SettingEntry> map = array.get(key);
            int size = map.size();
            // A user with no entries writes a count of 0 and no names; readData then installs an
            // empty map for that id.
            if (size <= 0) {
                parcel.writeInt(0);
                continue;
            }

            parcel.writeInt(size);
            for (Map.Entry<String, SettingEntry> entry : map.entrySet()) {
                String entryKey = entry.getKey();
                SettingEntry settingEntry = entry.getValue();
                parcel.writeString(entryKey);
                settingEntry.writeTo(parcel);
            }
        }
    }

    @Override
    public void readData(Parcel parcel) {
        SparseArray<HashMap<String, SettingEntry>> array = store.getValuesByUser();

        int n = parcel.readInt();
        // A count of 0 or below reads nothing more and leaves the store as it was.
        if (n <= 0)
            return;

        HashMap<String, SettingEntry> map;

        for (int i = 0; i < n; i++) {
            int key = parcel.readInt();
            int size = parcel.readInt();
            if (size <= 0) {
                map = new HashMap<>();
            } else {
                map = new HashMap<>(size);
                for (int j = 0; j < size; j++) {
                    String entryKey = parcel.readString();
                    SettingEntry entryValue = new SettingEntry(parcel);
                    map.put(entryKey, entryValue);
                }
            }

            // put replaces any map already held for this user id, so loaded users are overwritten
            // while other users' entries stay untouched.
            array.put(key, map);
        }
    }

    @Override
    public void onReadFailed() {
    }
}
