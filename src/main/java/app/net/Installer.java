package app.net;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.security.MessageDigest;

/**
 * Asks the system installer to install an archive, which it reads through UpdateProvider2, and
 * tells the installed package's version and signature.
 */
public class Installer {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Starts the installer for the archive of packageName. False when no installer is there.
     */
    public static boolean install(Context context, File file, String packageName,
                                  String installerPackageName, boolean returnResult) {
        Uri uri = new Uri.Builder().scheme("content")
                .authority(ActionConstants.appUpdateAuthority)
                .path(file.getAbsolutePath()).build();
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(uri, APK_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (installerPackageName != null) {
            intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, installerPackageName);
        }
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, returnResult);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.error("no installer for " + packageName, e);
            return false;
        }
    }

    /**
     * This app's versionCode, -1 when unknown.
     */
    public static int getInstalledVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * MD5 of the package's first signing certificate, 32 upper-case hex digits; null when
     * unknown.
     */
    public static String getInstalledSignature(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return Md5Util.toHexString(digest.digest(pi.signatures[0].toByteArray())).toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }
}
