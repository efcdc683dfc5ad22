/*
 * Gives an installed package's icon in a Result, using the package manager from PackageManagers. A
 * missing package manager or an unknown package gives null instead of an exception.
 */
package ma.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Loads an installed app's icon.
 */
public class IconLoader {

    public static class Result {
        public Drawable icon;
    }

    /**
     * Null when the package is not installed.
     */
    public static Result load(Context context, String pkgName) {
        PackageManager pm = PackageManagers.get(context);
        if (pm == null) {
            return null;
        }
        try {
            Result result = new Result();
            result.icon = pm.getApplicationIcon(pkgName);
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
