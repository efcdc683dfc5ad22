package com.baidu.multiaccount.floatwindow;

import android.app.AppOpsManager;
import android.os.Build;
import android.view.WindowManager;

import app.net.AppContextHolder;
import app.net.AppOpsChecker;

/**
 * Floating window utils
 */
public class FloatWindowUtils {

    // Op 24 is the system alert window op; a toast window is used on API 19-24 when it is not allowed
    public static int getFloatWindowType() {
        // Testing SDK_INT < 19 first skips the app-op query, since app ops only exist from API 19.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || AppOpsChecker.checkOp(AppContextHolder.getContext(),
                24) == AppOpsManager.MODE_ALLOWED || Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            return WindowManager.LayoutParams.TYPE_TOAST;
        }
    }


}
