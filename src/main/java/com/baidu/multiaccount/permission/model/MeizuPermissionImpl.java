package com.baidu.multiaccount.permission.model;

import android.content.Context;
import android.content.Intent;

import ma.utils.IntentUtils;

/**
 * 魅族 Flyme 的手机管家有应用权限页面，所以我们需要重写
 */
public class MeizuPermissionImpl extends BasePhonePermission {
    @Override
    public Intent getGuideIntent(Context context, @PERMISSION_TYPE int type) {
        Intent intent = null;
        if (type == TYPE_INSTALL_SHORTCUT_PERMISSION) {
            intent = getFlymeShortcutIntent(context);
        }

        // 检测一下Intent是否可用，如果不可用则使用基类的Intent
        if (intent == null || !IntentUtils.canResolve(context, intent)) {
            return super.getGuideIntent(context, type);
        }
        return intent;
    }

    /**
     * Flyme 手机管家中本应用的权限页面
     */
    private Intent getFlymeShortcutIntent(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", context.getPackageName());
        return intent;
    }
}
