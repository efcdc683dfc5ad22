package com.baidu.multiaccount.permission.model;

import android.content.Context;
import android.content.Intent;

import ma.utils.IntentUtils;

/**
 * 小米 MIUI 的安全中心有应用权限编辑页面，所以我们需要重写
 */
public class XiaomiPermissionImpl extends BasePhonePermission {
    @Override
    public Intent getGuideIntent(Context context, @PERMISSION_TYPE int type) {
        Intent intent = null;
        if (type == TYPE_INSTALL_SHORTCUT_PERMISSION) {
            intent = getMiuiShortcutIntent(context);
        }

        // 检测一下Intent是否可用，如果不可用则使用基类的Intent
        if (intent == null || !IntentUtils.canResolve(context, intent)) {
            return super.getGuideIntent(context, type);
        }
        return intent;
    }

    /**
     * MIUI 本应用的权限编辑页面，桌面快捷方式权限在其中
     */
    private Intent getMiuiShortcutIntent(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return intent;
    }
}
