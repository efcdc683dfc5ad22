package app.hook;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ComponentInfo;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

public class ActivityInfoUtils {

    public static ComponentName getComponentName(ComponentInfo info) {
        return new ComponentName(info.packageName, info.name);
    }

    /**
     * The component's process, which is its package's when it names none.
     */
    public static String getProcessName(ComponentInfo info) {
        return info.processName != null ? info.processName : info.packageName;
    }

    /**
     * Intents for the host's own components go to the system as they are.
     */
    public static boolean shouldPassThrough(Intent intent) {
        ComponentName component = intent.getComponent();
        String packageName = component != null ? component.getPackageName() : intent.getPackage();
        return MASDKHelper.REAL_PACKAGE_NAME.equals(packageName);
    }
}
