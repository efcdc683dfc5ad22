/*
 * Supplies the default guide Intent that the vendor subclasses fall back to.
 */
package com.baidu.multiaccount.permission.model;

import android.content.Context;
import android.content.Intent;

import com.baidu.multiaccount.permission.PermissionGuideUtils;

/**
 * 系统提供了Setting.ACTION类，所以使用Intent的setAction的方式来获取intent
 */
public class BasePhonePermission extends AbsPermission {
    @Override
    public Intent getGuideIntent(Context context, @PERMISSION_TYPE int type) {
        Intent intent = null;
        // Only the general type maps to an Intent; any other value,
        // TYPE_INSTALL_SHORTCUT_PERMISSION included, returns null.
        switch (type) {
            case TYPE_GENERAL_PERMISSION:
                intent = PermissionGuideUtils.getGeneralIntent();
                break;
        }
        return intent;
    }
}
