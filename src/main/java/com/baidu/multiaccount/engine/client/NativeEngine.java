package com.baidu.multiaccount.engine.client;

import android.content.pm.ApplicationInfo;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import app.hook.CloneProcessInfo;
import app.hook.VirtualUids;

/**
 * Paths a clone sees and the files they are: the clone's own data directory of the real app
 * ("/data/data/&lt;pkg&gt;", "/data/user/0/&lt;pkg&gt;") is its data directory in the engine.
 */
public class NativeEngine {

    /**
     * The real path of a path in the clone's data directory, else null.
     */
    public static String getRedirectedPath(String path) {
        String packageName = CloneProcessInfo.getInstance().getPackageName();
        if (packageName == null || path == null) {
            return null;
        }
        for (String prefix : new String[]{"/data/data/" + packageName, "/data/user/0/" + packageName}) {
            if (path.equals(prefix) || path.startsWith(prefix + "/")) {
                ApplicationInfo info = MASDKHelper.getApplicationInfo(packageName, VirtualUids.getCurrentUserId());
                return info != null ? info.dataDir + path.substring(prefix.length()) : null;
            }
        }
        return null;
    }
}
