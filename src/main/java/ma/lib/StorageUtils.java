package ma.lib;

import android.os.Environment;
import android.os.StatFs;

/**
 * External storage state and the size of the data partition.
 */
public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on the data partition, 0 if it can't be read.
     */
    public static long getAvailableDataSize() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getTotalDataSize() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
