package ma.core;

import android.content.Context;

import java.io.File;

import app.net.Installer;
import ma.common.PackageQueryHelper;

public class ApkUtils {

    /**
     * Asks the system installer to install this app from the archive at path.
     */
    public static void installApk(Context context, String path) {
        Installer.install(context, new File(path), context.getPackageName(), null, false);
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        return PackageQueryHelper.getPackageInfo(context, pkgName, 0) != null;
    }
}
