/*
 * Finds the external storage Android data directory through references to two static methods of
 * Environment, chosen by API level.
 */
package app.hook;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class ExternalStorageDirs {
    /**
     * Returns the external storage Android data directory, the first of several on API 19 and above.
     */
    public static File getAndroidDataDir() {
        File androidData = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This call may give null or an empty array; in either case the method returns null
            // instead of failing on index 0.
            File[] androidDatas = ExternalStorageDirsNew.buildExternalStorageAndroidDataDirs.access();
            if (androidDatas != null && androidDatas.length > 0) {
                androidData = androidDatas[0];
            }
        } else {
            // Below API 19 the single-directory method is called directly, and its result is
            // returned as is, including null.
            androidData = ExternalStorageDirsLegacy.getExternalStorageAndroidDataDir.access();
        }
        return androidData;
    }

    static class ExternalStorageDirsNew {
        public static final Class<?> TYPE = ClassLookup.resolve(ExternalStorageDirsNew.class, Environment.class);

        private static StaticMethodRef<File[]> buildExternalStorageAndroidDataDirs;

        private ExternalStorageDirsNew() {}
    }

    static class ExternalStorageDirsLegacy {
        public static final Class<?> TYPE = ClassLookup.resolve(ExternalStorageDirsLegacy.class, Environment.class);

        private static StaticMethodRef<File> getExternalStorageAndroidDataDir;

        private ExternalStorageDirsLegacy() {}
    }
}
