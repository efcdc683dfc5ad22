/*
 * Caches process-wide package facts that init reads once from a Context: uid, current
 * ActivityThread, PackageManager, own ApplicationInfo and gids. The getters return these cached
 * values, so they are null or 0 until init has run. The lookup helpers turn NameNotFoundException
 * into null. The provider helpers build content URIs whose authority is the stub prefix followed
 * by a numeric id.
 */
package app.hook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import java.util.Locale;

import app.net.AppContextHolder;

public class PackageEnv {

    private static Object activityThread;

    private static PackageManager packageManager;

    private static int[] gids;

    private static int uid;

    private static ApplicationInfo appInfo;

    public static boolean init(Context context) {
        uid = Process.myUid();
        activityThread = ActivityThreadAccess.currentActivityThread.call();
        packageManager = context.getPackageManager();
        appInfo = context.getApplicationInfo();
        try {
            // The only false result comes from the own package not being found. The other fields
            // are already set by then; gids stays unset.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            gids = packageInfo.gids;
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    public static Object getActivityThread() {
        return activityThread;
    }

    public static PackageManager getPackageManager() {
        return packageManager;
    }

    public static int[] getGids() {
        return gids;
    }

    public static int getUid() {
        return uid;
    }

    public static ApplicationInfo getOwnApplicationInfo() {
        return appInfo;
    }

    public static ApplicationInfo getApplicationInfo(String packageName, int flags) {
        try {
            return packageManager.getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }


    public static PackageInfo getPackageInfo(String packageName, int flags) {
        try {
            return packageManager.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    public static String buildAuthority(int id) {
        // Locale.ENGLISH keeps the id in ASCII digits, so id 3 gives the prefix followed by "3".
        return String.format(Locale.ENGLISH, "%s%d", MASDKHelper.STUB_PROVIDER_AUTH, id);
    }

    public static Uri buildProviderUri(int id, Uri raw) {
        Uri uri = Uri.parse("content://" + buildAuthority(id));
        // The original URI's full string travels as a single query parameter on the stub
        // authority.
        return uri.buildUpon().appendQueryParameter("_MA_m_ra_", raw.toString()).build();
    }

    public static Bundle callInitProvider(int userId) {
        try {
            Uri uri = Uri.parse("content://" + buildAuthority(userId));
            // Any failure, including a missing provider, yields null rather than an exception.
            return AppContextHolder.getContext().getContentResolver().call(uri, "_MA_m_init_", null, null);
        } catch (Throwable ignored) {
        }
        return null;
    }

}
