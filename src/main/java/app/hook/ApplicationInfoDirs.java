/*
 * Holds typed references to four String data-directory fields of ApplicationInfo, alongside TYPE,
 * which ClassLookup.resolve derives from this holder class and ApplicationInfo.
 */
package app.hook;

import android.content.pm.ApplicationInfo;

public class ApplicationInfoDirs {
    public static final Class<?> TYPE = ClassLookup.resolve(ApplicationInfoDirs.class, ApplicationInfo.class);

    public static FieldRef<String> credentialEncryptedDataDir;
    public static FieldRef<String> credentialProtectedDataDir;
    public static FieldRef<String> deviceEncryptedDataDir;
    public static FieldRef<String> deviceProtectedDataDir;
}
