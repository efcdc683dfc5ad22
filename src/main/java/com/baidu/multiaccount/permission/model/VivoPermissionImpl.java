/*
 * Routes the shortcut permission type to the vendor launcher's own screen when that activity
 * resolves on the device, otherwise to BasePhonePermission.
 */
package com.baidu.multiaccount.permission.model;

import android.content.Context;
import android.content.Intent;

import ma.utils.IntentUtils;

/**
 * vivo 有自己的权限管理窗口，所以我们需要重写
 */
public class VivoPermissionImpl extends BasePhonePermission{
    @Override
    public Intent getGuideIntent(Context context, @PERMISSION_TYPE int type) {
        Intent intent = null;
        if (type == TYPE_INSTALL_SHORTCUT_PERMISSION) {
            intent = getVivoShortcutIntent(context);
        }

        // Fallback covers both a missing vendor screen and other types: the base class returns
        // null for the shortcut type and the Settings Intent for the general type.
        if (intent == null || !IntentUtils.canResolve(context, intent)) {
            return super.getGuideIntent(context, type);
        }
        return intent;
    }

    /**
     * vivo 桌面快捷方式权限的引导Intent
     * @return 不可用时返回null
     */
    private Intent getVivoShortcutIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.bbk.launcher2", "com.bbk.launcher2.installshortcut.PurviewActivity");
        if (intent == null || !IntentUtils.canResolve(context, intent)) {
            return null;
        }
        return intent;
    }
}
