package ma.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Size of an installed app's code on the device.
 */
public class AppSizeUtils {

    /**
     * Bytes of the package's APK and split APKs; 0 when it is not installed.
     */
    public static long getCodeSize(Context context, String pkgName) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        long size = info.sourceDir != null ? new File(info.sourceDir).length() : 0;
        if (info.splitSourceDirs != null) {
            for (String split : info.splitSourceDirs) {
                size += new File(split).length();
            }
        }
        return size;
    }
}
