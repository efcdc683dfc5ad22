package app.hook;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

/**
 * Packages a clone does not see among the installed ones.
 */
public class PackageFilter {

    /**
     * The host itself.
     */
    public static boolean isHidden(String packageName) {
        return MASDKHelper.REAL_PACKAGE_NAME.equals(packageName);
    }
}
