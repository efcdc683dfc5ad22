package app.hook;

import android.os.Parcel;

import java.util.Map;

/**
 * Reads the key/value pairs of a parcelled Bundle into its map.
 */
public class ParcelMapReader {

    public static void readMap(Parcel parcel, Map<String, Object> map, int n, ClassLoader loader) {
        for (int i = 0; i < n; i++) {
            String key = parcel.readString();
            map.put(key, parcel.readValue(loader));
        }
    }

    /**
     * Android 4.4 writes a Bundle's pairs the same way.
     */
    public static void readMapKitKat(Parcel parcel, Map<String, Object> map, int n, ClassLoader loader) {
        readMap(parcel, map, n, loader);
    }
}
