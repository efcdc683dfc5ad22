package app.hook;

import android.content.pm.ApplicationInfo;

public class ApplicationInfoDirs {
    public static final Class<?> TYPE = ClassLookup.resolve(ApplicationInfoDirs.class, ApplicationInfo.class);

    /**
     * Four String accessors on ApplicationInfo, grouped as two credential-named and two
     * device-named directory fields.
     */
    public static StaticFieldAccessor<String> credentialEncryptedDataDir;
    public static StaticFieldAccessor<String> credentialProtectedDataDir;
    public static StaticFieldAccessor<String> deviceEncryptedDataDir;
    public static StaticFieldAccessor<String> deviceProtectedDataDir;
}
