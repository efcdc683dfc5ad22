/*
 * Routes the shortcut permission type to the vendor's own permission screen on API 24 only,
 * otherwise to BasePhonePermission.
 */
package com.baidu.multiaccount.permission.model;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ma.utils.IntentUtils;

/**
 * ZUK 有自己的权限界面
 */
public class ZUKPermissionImpl extends BasePhonePermission {
    @Override
    public Intent getGuideIntent(Context context, @PERMISSION_TYPE int type) {
        Intent intent = null;
        if (type == TYPE_INSTALL_SHORTCUT_PERMISSION) {
            intent = getZUKShortcutIntent(context);
        }
        // 检测一下Intent是否可用，如果不可用则使用基类的Intent
        if (intent == null || !IntentUtils.canResolve(context, intent)) {
            return super.getGuideIntent(context, type);
        }
        return intent;
    }

    private Intent getZUKShortcutIntent(Context context) {
        Intent intent = null;

        int sdkVersion = Build.VERSION.SDK_INT;
        // Exact match on N (API 24): on API 23 or 25 the Intent stays null and getGuideIntent
        // falls back, which yields null for the shortcut type.
        if (sdkVersion == Build.VERSION_CODES.N) {
            intent = new Intent();
            intent.setClassName("com.zui.safecenter", "com.shenqi.xuipermissionmanager.XuiPermissionManager");
        }
        return intent;
    }
}
