/*
 * Reports true above API 25, and also on API 25 when PREVIEW_SDK_INT is positive, meaning a
 * preview build.
 */
package app.hook;

import android.os.Build;

public class SdkVersionCheck {

    public static boolean isAboveSdk25() {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && Build.VERSION.PREVIEW_SDK_INT > 0) || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }

}
