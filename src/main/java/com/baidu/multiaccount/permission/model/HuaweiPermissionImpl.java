/*
 * Sends the shortcut permission type to the vendor's permission manager screen on API 23 to 24,
 * and hands everything else to BasePhonePermission.
 */
package com.baidu.multiaccount.permission.model;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ma.utils.IntentUtils;

/**
 * 华为有自己的权限管理页面，所以我们需要重写
 */
public class HuaweiPermissionImpl extends BasePhonePermission {
    @Override
    public Intent getGuideIntent(Context context, @PERMISSION_TYPE int type) {
        Intent intent = null;
        // For the general type intent stays null, so the base class returns the Settings Intent.
        if (type == TYPE_INSTALL_SHORTCUT_PERMISSION) {
            intent = getHWShortcutIntent(context);
        }

        // 检测一下Intent是否可用，如果不可用则使用基类的Intent
        if (intent == null || !IntentUtils.canResolve(context, intent)) {
            return super.getGuideIntent(context, type);
        }
        return intent;
    }

    /**
     * Outside API 23 to 24 the returned Intent names no component, and the resolve check in
     * getGuideIntent decides whether it is used.
     */
    private Intent getHWShortcutIntent(Context context) {
        Intent intent = new Intent();

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion <= Build.VERSION_CODES.N && sdkVersion >= Build.VERSION_CODES.M) {
            intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
        }
        return intent;
    }
}
